/*
 * Shows a QR code for the files being sent, then follows the upload to other devices with a
 * progress circle, swipe animations and a one-time coaching overlay. On creation it reads the
 * selected gallery positions and the secret from the intent, asks the messenger service to sync
 * those files, and encodes a link built from the returned secret into a QR bitmap delivered
 * through a handler. When opened from the gallery, onResume starts a one-second timer that polls
 * upload progress, and the UI-thread callback switches from QR view to progress view, updates the
 * counts, handles interruption and completion, and decreases the trial once. Leaving the screen
 * cancels the transfer, deletes the synced folder and cleans its temp download directory.
 */
package com.brinodex.shoot.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.animation.ResizeProgressAnimation;
import com.brinodex.shoot.app.inappbilling.TrialManager;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.models.Progress;
import com.brinodex.shoot.app.models.UploadProgress;
import com.brinodex.shoot.app.provider.MediaFilesProvider;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.SyncFolder;
import com.brinodex.shoot.app.service.jni.FolderEntry;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.DownloadedFilesHandler;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.ShootLink;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.app.view.ShootDialog;
import com.brinodex.shoot.app.view.ShootProgressCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zxing.client.android.encode.QRCodeEncoder;

public class ShootSendProgressActivity extends ShootBaseActivity {

	public static final String TAG = ShootSendProgressActivity.class.getSimpleName();
	
	/**
	 * Length in milliseconds shared by the resize animations and the Y translations of the send
	 * content.
	 */
	protected static final int PROGRESS_ANIMATION_DURATION = 400;
	/**
	 * Progress circle value that counts as finished; completion handling and tap-to-close both
	 * compare against it.
	 */
	protected static final int PROGRESS_COMPLETE = 100;
	protected static final float QR_CODE_ALPHA_SMALL = 0.4F;
	protected static final int COACHING_ANIMATION_DURATION = 100;
	protected static final float QR_CODE_ALPHA_LARGE = 1;
	/**
	 * Share of the QR image height by which the content slides up after the QR shrinks.
	 */
	protected static final float QR_CODE_Y_TRANSLATION_SCALE = 0.7F;
	protected static final String Y_PROPERTY = "y";
	protected static final String VISIBILITY_PROPERTY = "visibility";
	private boolean transferInProgress = false;
	/**
	 * Set once the progress views have first been shown, and never cleared in this class, so the
	 * peer-list path into the progress view fires at most once per activity instance.
	 */
	private boolean transferInitiated = false;
	private boolean forceShowProgress;
	
	protected FrameLayout sendContentParent;
	
	//don't decrease trial more than once
	private boolean trialDecreased = false;
	/**
	 * Static, so the check-and-set on trialDecreased is serialized across all instances of this
	 * activity.
	 */
	private static final Object trialLock = new Object();
	
	//views for showing QR code
	protected ImageView qrCodeImage;
	protected LinearLayout sendContentView;
	protected FrameLayout qrCodeImageContainer;
	protected TextView scanMessage;
	
	//handler for QR code
	protected QRCodeEncoder qrCodeEncoder;
	protected Handler qrCodeHandler;
	
	//names of all selected files
	protected ArrayList<String> selectedMediaItemsFiles;
	
	//current secret
	protected String secret;
	
	//coaching items
	protected boolean comingFromGallery;
	private View coaching;
	private TextView message;
	private ImageView arrowTop, arrowMiddle, arrowBottom, arrowhead;
	private TextView gotIt; 
	
	private boolean hasSeenSendCoaching = false;
	
	//shoot progress related views
	protected ShootProgressCircle shootProgressCircle;
	protected LinearLayout progressContainer;
	protected LinearLayout progressMessageContainer;
	
	protected TextView progressPrimaryMessage;
	protected TextView progressSecondaryMessage;
	
	//progressAnimation related
	protected float downY = 0F;
	/**
	 * Touch positions recorded by ProgressTouchListener; their difference decides swipe direction.
	 */
	protected float upY = 0F;
	
	//progress animation listeners
	protected Animation.AnimationListener swipeDownProgressAnimationListener;
	protected Animation.AnimationListener swipeUpProgressAnimationListener;
	protected Animation.AnimationListener swipeUpQRAnimationListener;
	
	protected Timer transferProgressTimer;

	//messenger
	protected MessengerManager messengerManager;
	
	/**
	 * Number of consecutive interrupted polls tolerated before the interrupted dialog is shown;
	 * reset to 30 on every normal progress update.
	 */
	protected byte interruptedRetries = 30;
	protected boolean isActivityVisible;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send);
		updateActionBarTitle(ProgressState.WORKING);
		// Intent data must be read before initViews, because coaching setup depends on
		// comingFromGallery and the sync uses the selected file names.
		getInfoFromIntent();
		initViews();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		messengerManager = MessengerManager.getInstance();
		
		if(!messengerManager.isBound()){
			// Binding happens here rather than in onCreate, so messengerManager is only assigned
			// once the activity resumes.
			messengerManager.startAndBindService();
		}
		
		// Lets a transfer that already has peers be shown as progress again after the activity
		// comes back to the foreground.
		forceShowProgress = true;
		
		//start timer to update progress only if user come from gallery
		if(comingFromGallery){
			transferProgressTimer = new Timer();
			// Polls upload progress on the timer's thread, first after one second and then every
			// second; startScanListener moves the view work onto the UI thread itself.
			transferProgressTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					startScanListener();
				}
			}, 1000, 1000);
		}	
		isActivityVisible = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(comingFromGallery){
			// Cancels the polling timer; onResume builds a new one, since a cancelled Timer cannot
			// be rescheduled.
			stopScanListener();
		}
		// Progress callbacks that are already queued check this flag and drop their UI updates
		// while paused.
		isActivityVisible = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		// Stores the current secret under the same key the intent uses; onCreate reads the secret
		// only from the intent extras.
		bundle.putString("secret", secret);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == android.R.id.home){
			navigateTo();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(transferProgressTimer != null){
			transferProgressTimer.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The transfer is cancelled and its folder deleted before the back navigation, so leaving
		// by back never leaves the upload running.
		cancelTransfer(null);
		super.onBackPressed();
	}
	
	
	protected void initViews(){
		
		if(comingFromGallery){
			initCoachingViews();
		}
		
		initQRCodeViews();
		 
		initQRCodeHandler();
				
	}
	
	private void startScanListener(){
		// Asks the service for progress on the current secret; the callback may run off the UI
		// thread, so the result is parsed there and the view work is posted with runOnUiThread.
		messengerManager.getUploadProgress(secret, new MessengerManager.BundleRunnable() {
			
			@Override
			public void run(final Bundle bundle) {

				final UploadProgress uploadProgress = bundle.getParcelable("downloadProgress");

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						if(!isActivityVisible){
							return;
						}		
						
						Log.d(TAG,String.valueOf(uploadProgress));
						
						if(uploadProgress != null){									
							// Switches to the progress view when the upload has started and the
							// view isn't showing yet, or when peers exist on the first resume
							// before any progress view was shown.
							if(( !transferInProgress && uploadProgress.isInProgress())
								|| (uploadProgress.getPeerList().size() > 0 
									&& forceShowProgress 
									&& !transferInitiated)){
								
								Log.d(TAG,"initializing upload");
								//update views
								initProgressViews();
								
								//start animations
								onSwipeUpProgressAnimation();
								onSwipeUpQRAnimation();	
								
								transferInitiated = true;
								transferInProgress = true;
								forceShowProgress = false;
							}
							
							else if(transferInProgress){
								
								if(uploadProgress.isInterrupted()){
									
									Log.d(TAG,"upload might be interrupted");
									
									// Post-decrement: starting at 30, thirty interrupted polls
									// pass as retries, and the thirty-first, about half a minute
									// at one poll per second, shows the dialog.
									if(interruptedRetries-- > 0){
										Log.d(TAG,"retry...");
									}
									else{
										Log.d(TAG,"upload interrupted");
										showTransferInterruptedDialog();
										transferInProgress = false;
									}
								}
								
								else if(uploadProgress.isCompleted()){	
									
									Log.d(TAG,"upload completed");
									
									// Trial usage is charged once per activity instance, even if
									// later polls report completion again.
									synchronized (trialLock) {
										if(!trialDecreased){
											TrialManager.decreaseTrial();
										    trialDecreased = true;
										}
									}
									
									//complete the circle
									if(shootProgressCircle.getProgress() != PROGRESS_COMPLETE){
										shootProgressCircle.setProgress(PROGRESS_COMPLETE);
										onProgressComplete(uploadProgress);
									}
									
									transferInProgress = false;
								}
								else{
									
									Log.d(TAG,"update upload progress");
									
									interruptedRetries = 30;
									
									//show progress bar with percent
									shootProgressCircle.setProgress(uploadProgress.getPercent());
									
									//number of files or bytes to be sent
									int totalPeers = uploadProgress.getActivePeerCount();
									int totalFiles =  uploadProgress.getTotalFiles();
									// Bytes to send to all active peers in total; for example 10
									// MB files to 3 peers make 30 MB, and with 12 MB still to send
									// the sent part shown is 18 MB of 30 MB.
									long totalPeersSize = uploadProgress.getTotalSize() * totalPeers;
									long toBeSent = uploadProgress.getToBeSent();
									
									String totalFilesFormat =  getResources().getQuantityString(R.plurals.send_files, totalFiles, 
																									totalFiles);
	
									String totalPeersFormat =  getResources().getQuantityString(R.plurals.send_devices, totalPeers, 
																									totalPeers);
									
									String peerProgress = getString(R.string.send_peers_progress_message, totalFilesFormat, totalPeersFormat);
									
									String fileProgress = getString(R.string.send_files_progress_message, Utils.readableFileSize(totalPeersSize - toBeSent),Utils.readableFileSize(totalPeersSize));
											
									updateProgressMessages(peerProgress, fileProgress);
								}
							}
						}
					}
				});
			}
		});
		
	}
	
	private void showTransferInterruptedDialog(){
		
		//show dialog
		final ShootDialog transferInterruptedDialog = new ShootDialog(this,
																	  getString(R.string.transfer_interrupted_title),
																	  getString(R.string.transfer_interrupted_message));
		
		transferInterruptedDialog.addButton(getString(R.string.dialog_ok), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//remove touch listener for swipe up
		
				sendContentView.setOnTouchListener(null);
				
				onSwipeDownQRAnimations();
				
				initQRCodeViewsVisibility();
				
				onSwipeDownProgressAnimationStartTranslation();
				
				transferInterruptedDialog.dismiss();
			}			
		});
		
		transferInterruptedDialog.show();
	}
	
	private void stopScanListener(){
		if(transferProgressTimer != null){
			transferProgressTimer.cancel();
		}
	}
	
	private void initCoachingViews(){
		// The coaching views are looked up only when the preference says coaching was not seen;
		// otherwise they stay null and initQRCodeViewsVisibility skips them.
		hasSeenSendCoaching = PreferencesManager.getHasSeenSendCoaching();
		if(!hasSeenSendCoaching){
			coaching = findViewById(R.id.send_coaching);
			message = (TextView)findViewById(R.id.coaching_message);
			gotIt = (TextView)findViewById(R.id.got_it);
			arrowhead = (ImageView)findViewById(R.id.arrowhead);
			arrowBottom = (ImageView)findViewById(R.id.arrow_bottom);
			arrowMiddle = (ImageView)findViewById(R.id.arrow_middle);
			arrowTop = (ImageView)findViewById(R.id.arrow_top);
		}
	}
	
	protected void initQRCodeViews(){		
		qrCodeImageContainer = (FrameLayout)findViewById(R.id.qr_code_container);
		qrCodeImage = (ImageView)findViewById(R.id.qr_code);
		scanMessage = (TextView)findViewById(R.id.scan_message);
		progressContainer = (LinearLayout)findViewById(R.id.send_progress_container);
		
		//set initial views visibility
		initQRCodeViewsVisibility();
				
		
		// The cleanup runs first and is given the sync step as its follow-up; createRunOnUiRoutine
		// makes sure that step runs on the UI thread whatever thread cleanup ends on.
		Utils.cleanupApp(createRunOnUiRoutine(new Runnable() {
			
			@Override
			public void run() {
				//pass selected files for syncing
				messengerManager.syncFiles(selectedMediaItemsFiles, new MessengerManager.BundleRunnable() {
					
					@Override
					public void run(Bundle bundle) {
						// The folder the service created for these files supplies the secret that
						// identifies the transfer for progress polling, cancel and cleanup.
						SyncFolder folder = bundle.getParcelable("folder");
			
						//set current secret
						secret = folder.getSecret();
						
						//if success create qr
						try {

							//build shoot link
							String shootLink = new ShootLink(secret).toString();

							//encode string into QR code
							qrCodeEncoder = new QRCodeEncoder(shootLink);
							// Encoding is asynchronous; the bitmap or a failure comes back through
							// qrCodeHandler, sized to the current width of the QR image view.
							qrCodeEncoder.requestBarcode(qrCodeHandler, qrCodeImage.getWidth());

						} catch (IllegalArgumentException e) {
							Log.d(TAG, "Encoding failed!");
						}
					}
				});
			}
		}));
	}
	
	//convenience method for handling UI related routines
	protected Runnable createRunOnUiRoutine(final Runnable routine){
		return new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(routine);				
			}
		};
	}
	
	/**
	 * Resets the screen to its QR-scanning state, hiding any visible coaching and the progress
	 * container.
	 */
	protected void initQRCodeViewsVisibility(){
		if(coaching != null && coaching.getVisibility() == View.VISIBLE){
			coaching.setVisibility(View.GONE);
		}
		
		qrCodeImage.setVisibility(View.VISIBLE);
		qrCodeImageContainer.setVisibility(View.VISIBLE);
		scanMessage.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
	}
	
	protected void initProgressViews(){
		// Views are looked up again each time because this runs every time the progress state is
		// entered, including after an interrupted transfer was reset.
		progressContainer = (LinearLayout)findViewById(R.id.send_progress_container);
		scanMessage.setVisibility(View.GONE);
		
		//progressView initialization
		progressMessageContainer = (LinearLayout)findViewById(R.id.send_progress_message_container);
		
		progressPrimaryMessage = (TextView)findViewById(R.id.progress_primary_message);
		progressSecondaryMessage = (TextView)findViewById(R.id.progress_secondary_message);
		
		shootProgressCircle = (ShootProgressCircle)findViewById(R.id.send_progress_circle);
		initProgressView();	
		
		//view for swipe animations
		sendContentView = (LinearLayout)findViewById(R.id.send_content);
		
		//swipe up/down motion
		sendContentView.setOnTouchListener(new ProgressTouchListener());
		
		//init listeners for progress
		initProgressListeners();
		
		//tap to close only once progress is complete
		if(shootProgressCircle.getProgress() == PROGRESS_COMPLETE){
			handleOnProgressCompleteListeners();
		}
		else{
			sendContentView.setOnClickListener(null);
		}
		
		progressContainer.setVisibility(View.VISIBLE);
		updateActionBarTitle(ProgressState.SENDING);
		// Keeps the display on while sending; keepScreenOff releases it when the progress
		// completes.
		keepScreenOn();
	}
	
	protected void initProgressView(){
		shootProgressCircle.setVisibility(View.VISIBLE);
	}
	
	protected void keepScreenOn(){
		shootProgressCircle.setKeepScreenOn(true);
	}
	
	protected void keepScreenOff(){
		shootProgressCircle.setKeepScreenOn(false);
	}
	
	/**
	 * Builds the listeners used by the resize animations; they must exist before
	 * onSwipeUpProgressAnimation or the touch listener starts any animation.
	 */
	private void initProgressListeners(){
		//swipe animation listeners
		swipeUpProgressAnimationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// During swipe up the circle and messages stack vertically with a top margin; text
				// sizes go to medium at the start and to large at the end.
				progressContainer.setOrientation(LinearLayout.VERTICAL);
				updateProgressMessageContainerParams(0, getResources().getDimensionPixelSize(R.dimen.send_message_margin_top));
				updateProgressAnimation(R.dimen.send_progress_text_size_medium, R.dimen.send_progress_suffix_text_size_medium,
										R.dimen.send_progress_finished_stroke_width_small);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				updateProgressAnimation(R.dimen.send_progress_text_size_large, R.dimen.send_progress_suffix_text_size_large,
										R.dimen.send_progress_finished_stroke_width);
				
				updateProgressMessageContainerText(getResources().getDimension(R.dimen.send_message_text_size_large));
			}
		};
		
		swipeDownProgressAnimationListener = new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
						// During swipe down the circle shrinks and the content slides back to y 0;
						// at the end the QR regrows and the messages sit beside the circle in a
						// horizontal row with small text.
						updateProgressAnimation(R.dimen.send_progress_text_size_medium, R.dimen.send_progress_suffix_text_size_medium,
												R.dimen.send_progress_finished_stroke_width_small);
						onSwipeDownProgressAnimationStartTranslation();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						updateProgressAnimation(R.dimen.send_progress_text_size_small, R.dimen.send_progress_suffix_text_size_small,
												R.dimen.send_progress_finished_stroke_width_small);
						onSwipeDownQRAnimations();
						
						progressContainer.setOrientation(LinearLayout.HORIZONTAL);
						updateProgressMessageContainerText(getResources().getDimension(R.dimen.send_message_text_size_small));
						updateProgressMessageContainerParams(getResources().getDimensionPixelSize(R.dimen.send_message_margin_left), 0);
					}
				};			
		
				
		swipeUpQRAnimationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The upward slide starts only after the QR has finished shrinking, since the
				// slide distance uses the QR's height.
				onSwipeUpQRAnimationEndTranslation();
			}
		};
	}

	/**
	 * Slides the send content back to y 0 and restores full QR opacity both at the start and at
	 * the end of the slide.
	 */
	private void onSwipeDownProgressAnimationStartTranslation(){
		
		AnimatorSet swipeDownProgressAnimatorSet = new AnimatorSet();
		
		//animate Y property back to 0
		ObjectAnimator translateY = ObjectAnimator.ofFloat
				(sendContentView, Y_PROPERTY, 0).setDuration(PROGRESS_ANIMATION_DURATION);
		
		swipeDownProgressAnimatorSet.play(translateY);
		
		//restore full QR code opacity
		swipeDownProgressAnimatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {	
				qrCodeImage.setAlpha(QR_CODE_ALPHA_LARGE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				//make sure QR code is fully visible
				if(qrCodeImage.getAlpha() != QR_CODE_ALPHA_LARGE){
					qrCodeImage.setAlpha(QR_CODE_ALPHA_LARGE);
				}
			}
		});
		
		swipeDownProgressAnimatorSet.start();
	}
	
	private void onSwipeUpQRAnimationEndTranslation(){
		AnimatorSet swipeUpQRAnimatorSet = new AnimatorSet();
		
		// Slide distance in pixels; for example a 200 px high QR with a 16 px top margin gives 140
		// + 16 = 156, so the content moves to y -156.
		int translateY = (int)(qrCodeImage.getHeight() * QR_CODE_Y_TRANSLATION_SCALE) + getResources().getDimensionPixelSize(R.dimen.send_qr_code_margin_top);
		
		ObjectAnimator qrDragUp = ObjectAnimator.ofFloat
									  (sendContentView, Y_PROPERTY, -translateY).setDuration(PROGRESS_ANIMATION_DURATION);
		swipeUpQRAnimatorSet.play(qrDragUp);
		swipeUpQRAnimatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				
				// When coaching was already seen the small QR is dimmed to 0.4 alpha; otherwise
				// the coaching overlay is played instead.
				if(hasSeenSendCoaching){
					qrCodeImage.setAlpha(QR_CODE_ALPHA_SMALL);
				}
				
				//if not seen, execute coaching
				if(!hasSeenSendCoaching){
					executeCoachingAnimation();
				}
			}
		});
		
		swipeUpQRAnimatorSet.start();
	}
	
	private void executeCoachingAnimation(){
		coaching.setVisibility(View.VISIBLE);
		// Returning true consumes every touch on the overlay, so the views underneath get no
		// swipes or taps until Got it hides it.
		coaching.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}			
		});
		
		gotIt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The preference makes sure coaching is never shown again, and the field stops it
				// in this instance too.
				PreferencesManager.setHasSeenSendCoaching(true);
				hasSeenSendCoaching = true;
				coaching.setVisibility(View.GONE);
			}						
		});
		
		ArrayList<ObjectAnimator> objectAnimators = new ArrayList<ObjectAnimator>();
		
		ObjectAnimator animObj = ObjectAnimator.ofInt(arrowTop, VISIBILITY_PROPERTY, 1);
		objectAnimators.add(animObj);
		
		animObj = ObjectAnimator.ofInt(arrowMiddle, VISIBILITY_PROPERTY, 1);
		objectAnimators.add(animObj);
		
		animObj = ObjectAnimator.ofInt(arrowBottom, VISIBILITY_PROPERTY, 1);
		objectAnimators.add(animObj);
		
		animObj = ObjectAnimator.ofInt(arrowhead, VISIBILITY_PROPERTY, 1);
		objectAnimators.add(animObj);
		
		animObj = ObjectAnimator.ofInt(message, VISIBILITY_PROPERTY, 1);
		objectAnimators.add(animObj);
		
		// The message ends 68 dp below its current Y position, converted to pixels for the current
		// screen density.
		float translate = message.getY() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
		animObj = ObjectAnimator.ofFloat(message, Y_PROPERTY, translate);
		objectAnimators.add(animObj);
		
		ObjectAnimator[] objectAnimatorsArray = objectAnimators.toArray(new ObjectAnimator[objectAnimators.size()]);
		AnimatorSet animSet = new AnimatorSet();
		// The six animators run one after another; setDuration on the set gives each of them 100
		// ms, about 600 ms in total.
		animSet.playSequentially(objectAnimatorsArray);
		
		animSet.setDuration(COACHING_ANIMATION_DURATION);
		animSet.start();
	}
	
	/**
	 * Converts the three dimension resource ids to pixel sizes for the circle's text, suffix text
	 * and finished stroke.
	 */
	private void updateProgressAnimation(int textSizeId, int textSuffixSizeId, int finishedStrokeWidthId){
		Resources resources = getResources();
		shootProgressCircle.updateProgressAnimation(resources.getDimensionPixelSize(textSizeId), resources.getDimensionPixelSize(textSuffixSizeId), 
				resources.getDimensionPixelSize(finishedStrokeWidthId));		
	}
	
	private void updateProgressMessageContainerText(float textSize){
		// getDimension already returns pixels, so the size is applied in pixel units to avoid
		// scaling it a second time.
		progressPrimaryMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		progressSecondaryMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	private void updateProgressMessageContainerParams(int marginLeft, int topMargin){
		// Only the left and top margins change; the right and bottom margins are kept from the
		// current layout parameters.
		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)progressMessageContainer.getLayoutParams();
		containerParams.setMargins(marginLeft, topMargin, 
									containerParams.rightMargin, containerParams.bottomMargin);
		progressMessageContainer.setLayoutParams(containerParams);
	}
	
	protected void updateProgressMessages(String primaryMessageString, String secondaryMessageString){
		progressPrimaryMessage.setText(primaryMessageString);
		progressSecondaryMessage.setText(secondaryMessageString);
	}
	 
	/**
	 * Swipe up enlarges the circle and, in onSwipeUpQRAnimation, shrinks the QR; swipe down
	 * reverses both.
	 */
	private void onSwipeUpProgressAnimation(){
		shootProgressCircle.startAnimation(getResizeProgressAnimation(shootProgressCircle, R.dimen.progress_size_large, swipeUpProgressAnimationListener));
	}
	
	private void onSwipeUpQRAnimation(){
	    qrCodeImage.startAnimation(getResizeProgressAnimation(qrCodeImage, R.dimen.qr_size_small, swipeUpQRAnimationListener));
	}
	
	private void onSwipeDownProgressAnimations(){
		shootProgressCircle.startAnimation(getResizeProgressAnimation(shootProgressCircle, R.dimen.progress_size_small, swipeDownProgressAnimationListener));
	}
	
	private void onSwipeDownQRAnimations(){
		qrCodeImage.startAnimation(getResizeProgressAnimation(qrCodeImage, R.dimen.qr_size_large, null));
	}
	
	//called when progress completes
	protected void onProgressComplete(Progress progress){
		updateActionBarTitle(ProgressState.SUCCESS);
		
		// A null progress shows the success message with a count of zero files.
		onProgressCompleteMessageUpdate(progress != null ? progress.getTotalFiles() : 0);
		
		handleOnProgressCompleteListeners();
		
		keepScreenOff();
	}

	protected void handleOnProgressCompleteListeners(){
		//set click listener to navigate back
		sendContentView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				navigateTo();
			}			
		});
	}
	
	protected void onProgressCompleteMessageUpdate(int transferredFiles){
		String transferredFilesFormat =  getResources().getQuantityString(R.plurals.send_files, transferredFiles, 
				transferredFiles);
		
		updateProgressMessages(getString(R.string.sending_files_success_message, transferredFilesFormat),
				getString(R.string.sending_tap_anywhere_to_close));
	}
	
	
	/**
	 * Builds a resize animation to the pixel width of the given dimension, lasting
	 * PROGRESS_ANIMATION_DURATION; a null listener leaves the animation without one.
	 */
	private ResizeProgressAnimation getResizeProgressAnimation(View view, int targetWidthId, Animation.AnimationListener animationListener){
		ResizeProgressAnimation resizeAnimation = new ResizeProgressAnimation(view, getResources().getDimensionPixelSize(targetWidthId));
		resizeAnimation.setDuration(PROGRESS_ANIMATION_DURATION);
		if(animationListener != null){
			resizeAnimation.setAnimationListener(animationListener);
		}
		return resizeAnimation;
	}
	
	
	private void getInfoFromIntent(){
		Bundle sendExtras = getIntent().getExtras();
		if(sendExtras != null){
			@SuppressWarnings("unchecked")
			HashSet<Integer> allSelectedPositions = (HashSet<Integer>) sendExtras.getSerializable("selected_items_positions");
			if(allSelectedPositions != null){
				selectedMediaItemsFiles = getSelectedFiles(allSelectedPositions);
			}
			// A missing secret becomes an empty string until the sync callback sets the real one.
			secret = sendExtras.getString("secret", "");
			comingFromGallery = sendExtras.getBoolean("coming_from_gallery",false);
		}
	}
	
	/**
	 * Maps each selected position to the image name at that index in the provider's current list,
	 * so positions must be valid indexes; output order follows HashSet iteration, not selection
	 * order.
	 */
	public ArrayList<String> getSelectedFiles(HashSet<Integer> allSelectedPositions){
		ArrayList<String> result = new ArrayList<String>();
		List<MediaFileItem> items = MediaFilesProvider.getInstance().getItemList();
		for(Integer index : allSelectedPositions){
			result.add(items.get(index).getImageName());
		}
		return result;
	}
	
	private void initQRCodeHandler(){
		// Created on the UI thread during onCreate, so encoder results are handled on the main
		// looper and may touch views directly.
		qrCodeHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				switch (message.what){
				// A finished bitmap goes into the QR view and the title and message switch to the
				// scan prompt.
				case R.id.encode_succeeded:
					Log.d(TAG,"encode_succeeded");
					Bitmap image = (Bitmap)message.obj;
					ImageView imageView = (ImageView)findViewById(R.id.qr_code);
					imageView.setImageBitmap(image);
					updateActionBarTitle(ProgressState.SCAN);
					scanMessage.setText(R.string.scan_qr_code_message);
					break;
				case R.id.encode_failed:
					Log.d(TAG,"encode_failed");
					// A failed encoding drops the encoder; the QR view keeps its previous content.
					qrCodeEncoder = null;
                default:
					break;					
				}
			}	
		};
	}
	
	protected void updateActionBarTitle(ProgressState progressState){
		ActionBarUtil.initializeActionBar(this, getSupportActionBar(), R.drawable.abc_ic_clear_mtrl_alpha, true,
				true, getString(progressState.getTitle()));
	}
	
	@SuppressWarnings("unused")
	private String getCurrentSecret(){
		return secret;
	}
	
	protected void navigateTo(){	
		// The transfer is cancelled first, then the stack returns to ShootSendReceiveActivity,
		// clearing the activities above it.
		cancelTransfer(null);
		NavUtils.navigateUpTo(this, new Intent(this, ShootSendReceiveActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	protected void cancelTransfer(final Runnable beforeCleanup) {	
		// The temp download directory is cleaned only after the service answers the folder
		// deletion; transferInProgress is cleared right away, without waiting for that answer.
		deleteFolder(new MessengerManager.BundleRunnable(){
			
			@Override
			public void run(Bundle bundle) {

				DownloadedFilesHandler.cleanup(new File(Utils.getTempDownloadDir(secret)), 
												false, beforeCleanup, null);
			}			
		});
		transferInProgress = false;
	}
	
	protected void stopTransfer(final Runnable unsupportedVideoRunnable) {	
		// The anonymous BundleRunnable selects the overload that asks the service to stop; cleanup
		// here passes true where cancelTransfer passes false, plus the unsupported-video callback.
		stopTransfer(new MessengerManager.BundleRunnable(){
			
			@Override
			public void run(Bundle bundle) {

				DownloadedFilesHandler.cleanup(new File(Utils.getTempDownloadDir(secret)), 
												true, null, unsupportedVideoRunnable);
			}			
		});
		transferInProgress = false;
	}
	
	protected void deleteFolder(MessengerManager.BundleRunnable bundleRunnable){
		// The folder to delete is identified only by the current secret, wrapped in a FolderEntry.
		FolderEntry folderEntry = new FolderEntry();
		folderEntry.secret = secret;
		SyncFolder folder = new SyncFolder(folderEntry);
		messengerManager.deleteFolder(folder, bundleRunnable);
	}
	
	protected void stopTransfer(MessengerManager.BundleRunnable bundleRunnable){	
		messengerManager.stopTransfer(secret, bundleRunnable);
	}
	
	//listener for swipe motion
	protected class ProgressTouchListener implements View.OnTouchListener{

		private boolean isSwipeAction;
		
		public ProgressTouchListener() {}
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			
			switch (motionEvent.getAction()) {
	        	case MotionEvent.ACTION_DOWN:
	        	{
	        		isSwipeAction = false;
	        		downY = motionEvent.getY();
	            	break;
	        	}
	        	    
	        	case MotionEvent.ACTION_MOVE:
	        	{   
	        	    upY = motionEvent.getY();
	                // Positive means the finger moved up; for example down at 500 and move to 480
	                // gives 20, a swipe up.
	                float deltaY = downY - upY;
	                	                
	                // Any nonzero movement counts as a swipe, so the following ACTION_UP will not
	                // be treated as a click.
	                if(Math.abs(deltaY) > 0){	            	
	    				isSwipeAction = true;							
						Resources resources = getResources();
						int qrCodeImageWidth = qrCodeImage.getWidth();
	                
		                //swipe down	
		                if(deltaY < 0 && qrCodeImageWidth < resources.getDimensionPixelSize(R.dimen.qr_size_large)){	
							
		                	onSwipeDownProgressAnimations();
		                }
		                
		                //swipe up			
		                else if(deltaY > 0	&& qrCodeImageWidth > resources.getDimensionPixelSize(R.dimen.qr_size_small)){		
		                	onSwipeUpProgressAnimation();
		                	onSwipeUpQRAnimation();		    				
		                }	                	                
	                }
	                break;
	        	}
	        	case MotionEvent.ACTION_UP:{
	        	    if(!isSwipeAction) {
	        	    	// Only a touch with no movement becomes a click, which navigates back once
	        	    	// the progress is complete.
	        	    	view.performClick();
	        	    }
	        	    break;
	        	}
	        }
			// Always consuming the event keeps the MOVE and UP events of the gesture coming to
			// this listener.
			return true;
		}
	}
}
