/*
 * Shows one media file in the detail pager. The arguments give a file path and a pager position;
 * the position is resolved to a MediaFileItem through the host activity, and the item's media type
 * decides between a ShootImageView and a VideoView built on demand inside a container. Playback is
 * torn down when the page leaves the screen and rebuilt when it returns, and the playback position
 * is carried through saved instance state. While a selection is active, a checkbox reflects and
 * edits the selection owned by the host ShootMediaFileDetailActivity.
 */
package com.brinodex.shoot.app.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.GalleryTab;
import com.brinodex.shoot.app.activity.ShootMediaFileDetailActivity;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.app.view.ShootDialog;
import com.brinodex.shoot.app.view.ShootImageView;
import com.brinodex.shoot.app.view.ShootMediaController;

import java.io.File;
import java.util.List;

/**
 * Screen that contains an image or video in view.
 */
public class MediaFileDetailFragment extends Fragment {

    // fields
    private String imageUrl;
    /**
     * Pager position used to fetch this page's MediaFileItem from the activity.
     */
    private int fileItemPagerPosition;

    // these are needed to restore video player state
    private boolean showVideoPlayer;
    /**
     * Milliseconds passed to seekTo once the video is prepared: 0 on a fresh start, or the saved
     * position after a restore.
     */
    private int videoPlayerSeekTo;

    /**
     * Resolved in onCreateView; the video setup code relies on it, and setUserVisibleHint reaches
     * that code only after the container view exists.
     */
    private MediaFileItem mediaFileItem;

    private ShootImageView largeImageView;
    private FrameLayout videoViewContainer;
    private VideoView videoView;
    private ProgressBar progress;
    private ImageView videoIcon;
    private CheckBox checkbox;
    /**
     * Created once here and reused by every VideoView that setupVideoPlayer builds.
     */
    private ShootMediaController mediaController;


    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        // pull image url and pager position from arguments
        Bundle args = getArguments();
        // Without arguments, imageUrl stays null and the position stays 0.
        if ( args != null ) {
            imageUrl = getArguments().getString( "image_url" );
            fileItemPagerPosition = getArguments().getInt( "image_pager_position" );
        }

        // restore video player state
        if ( savedInstanceState != null ) {
            // The seek position is read only when a video was showing. For example, a state saved
            // at 42000 ms resumes there, and a state that has the flag but no position starts at
            // 1.
            showVideoPlayer = savedInstanceState.getBoolean( "show_video_player", false );
            // seek position defaults to 1 when no value was saved
            if ( showVideoPlayer ) {
                this.videoPlayerSeekTo = savedInstanceState.getInt( "video_player_seek_to", 1 );
            }
        }

        // a selection carried over from the gallery needs the action bar title updated
        if ( isSelectionStarted() ) {
            updateActionBarTitle();
        }

        mediaController = new ShootMediaController( getActivity() );
    }


    @Override
    public void onSaveInstanceState( Bundle outState ) {

        // save whether the video player is visible and, if so, the seek to video location
        super.onSaveInstanceState( outState );
        // Nothing is saved for photos, and the position is stored only if a VideoView was actually
        // built while the page was visible.
        if ( showVideoPlayer ) {

            outState.putBoolean( "show_video_player", showVideoPlayer );

            if ( videoView != null ) {
                outState.putInt( "video_player_seek_to", videoView.getCurrentPosition() );
            }
        }

    }


    /**
     * Stops the video playback when the fragment is hidden and sets the player up again when it is shown.
     */
    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {

        super.setUserVisibleHint( isVisibleToUser );
        // stop playing if not visible
        if ( showVideoPlayer && ( videoViewContainer != null ) ) {
            if ( !isVisibleToUser ) {
                videoView.stopPlayback();
                videoViewContainer.removeAllViews();
            } else {
                setupVideoPlayer();
                mediaController.show();
            }
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState ) {

        // set screen content
        final View fragmentLayout = inflater.inflate( R.layout.image_detail_fragment, container, false );
        largeImageView = (ShootImageView) fragmentLayout.findViewById( R.id.large_image );
        videoViewContainer = (FrameLayout) fragmentLayout.findViewById( R.id.video_view_container );
        progress = (ProgressBar) fragmentLayout.findViewById( R.id.progress );
        videoIcon = (ImageView) fragmentLayout.findViewById( R.id.video_file_icon );
        progress.setVisibility( View.VISIBLE );
        // The activity must return an item for this position, or the media type check below
        // throws.
        mediaFileItem = getMediaFileItemByPosition( fileItemPagerPosition );

        // show image view or video player in screen
        if ( mediaFileItem.getMediaType() == GalleryTab.PHOTOS.getMediaType() ) {

            // Photos load from the imageUrl argument rather than the item's name, and the progress
            // bar goes away at once.
            largeImageView.setImageUrl( new File( imageUrl ), false );
            largeImageView.setVisibility( View.VISIBLE );
            videoViewContainer.setVisibility( View.GONE );
            progress.setVisibility( View.GONE );

        } else {

            // On video pages the progress bar stays until onPrepared or onError hides it.
            showVideoPlayer = true;
            largeImageView.setVisibility( View.GONE );
            videoViewContainer.setVisibility( View.VISIBLE );

            // Only a visible page builds a player here; pages created while hidden wait for
            // setUserVisibleHint(true).
            if ( getUserVisibleHint() ) {
                setupVideoPlayer();
            }
        }

        // show the selection checkbox while a selection is in progress
        if ( isSelectionStarted() ) {
            // The checkbox is wired only if a selection is active when the view is created;
            // otherwise it is left untouched.
            final int mediaFileItemPosition = mediaFileItem.getPosition();
            checkbox = (CheckBox) fragmentLayout.findViewById( R.id.checkbox );
            checkbox.setChecked( isCurrentItemSelected( mediaFileItemPosition ) );
            checkbox.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {

                    // Each click toggles the item's membership and passes its file size along with
                    // the position, then refreshes the title.
                    long itemFileSize = mediaFileItem.getSize();
                    if ( isCurrentItemSelected( mediaFileItemPosition ) ) {
                        removeSelectedItem( mediaFileItemPosition, itemFileSize );
                    } else {
                        addSelectedItem( mediaFileItemPosition, itemFileSize );
                    }
                    updateActionBarTitle();
                }
            } );
            checkbox.setVisibility( View.VISIBLE );
        }

        return fragmentLayout;
    }


    private void setupVideoPlayer() {

        //create new video view with player
        LayoutInflater inf = LayoutInflater.from( getActivity() );
        // With the container as root, the layout is attached to it and the container is returned,
        // so the VideoView is found inside it. Each call adds another copy, which is why hiding
        // the page removes all views first.
        FrameLayout fl = (FrameLayout) inf.inflate( R.layout.video_view_item, videoViewContainer );
        videoView = (VideoView) fl.findViewById( R.id.video_view );

        //setup the video
        setupVideoPlayerUri();
        setupShootMediaController();
        setupVideoPlayerListener();
    }


    private void setupVideoPlayerUri() {

        try {

            // The item's name is percent-encoded before use as the path; any exception is printed,
            // and the view is left without a source.
            String videoPath = Uri.encode( mediaFileItem.getImageName() );
            videoView.setVideoPath( videoPath );

        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }


    private void setupShootMediaController() {

        // The controller and VideoView reference each other: the view shows the controller on
        // touch, and the controller drives playback.
        videoView.setMediaController( mediaController );
        mediaController.setMediaPlayer( videoView );
        mediaController.requestFocus();
    }


    private void setupVideoPlayerListener() {

        // handle the progress icon visibility
        videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared( MediaPlayer mp ) {

                progress.setVisibility( View.GONE );
                // Seeks to the restored position, or 0 on a fresh start.
                videoView.seekTo( videoPlayerSeekTo );
            }
        } );

        videoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {

            public boolean onError( MediaPlayer mp, int what, int extra ) {
                progress.setVisibility( View.GONE );
                videoIcon.setVisibility( View.VISIBLE );

                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and no completion callback follows.
                return true;
            }
        } );

        // play the video in an external player, unless the only one available is the HTC video player
        videoIcon.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                boolean htcVideo = true;
                final Uri videoIntentUri = Uri.parse( mediaFileItem.getImageName() );
                final Intent intent = new Intent( Intent.ACTION_VIEW, videoIntentUri );
                // setDataAndType replaces the URI given to the constructor and adds the video MIME
                // type, so only activities that accept video match.
                intent.setDataAndType( videoIntentUri, "video/*" );
                List<ResolveInfo> availableVideoPlayers = getActivity().getPackageManager().queryIntentActivities(
                        intent, 0 );
                // The external player is used only when at least one activity matches and it is
                // not the single match whose class name contains the checked package string;
                // otherwise the unsupported-video dialog appears. The initial true value is always
                // overwritten.
                if ( ( availableVideoPlayers.size() == 1 ) && availableVideoPlayers.get( 0 ).activityInfo.name.contains(
                        "com.htc.video" ) ) {
                    htcVideo = true;
                } else {
                    htcVideo = false;
                }
                if ( availableVideoPlayers.size() > 0 && !htcVideo ) {
                    startActivity( intent );
                } else {
                    showUnsupportedVideoDialog();
                }
            }
        } );
    }


    private void showUnsupportedVideoDialog() {

        // The dialog has an empty title, and its OK button only dismisses it.
        final ShootDialog unsupportedVideoDialog = new ShootDialog( getActivity(), "",
                getString( R.string.unsupported_video_message_play ) );
        unsupportedVideoDialog.addButton( getString( R.string.dialog_ok ), new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                unsupportedVideoDialog.dismiss();
            }
        } );
        unsupportedVideoDialog.show();
    }


    /**
     * Checks whether the item at the given position is selected or not.
     */
    private boolean isCurrentItemSelected( int itemPosition ) {

        // These helpers cast the host to ShootMediaFileDetailActivity, which owns the selection
        // state, so calling one while detached throws.
        return ( (ShootMediaFileDetailActivity) getActivity() ).isCurrentItemSelected( itemPosition );
    }


    private boolean isSelectionStarted() {

        return ( (ShootMediaFileDetailActivity) getActivity() ).isSelectionStarted();
    }


    /**
     * Adds the position to the selected items.
     */
    private void addSelectedItem( int itemPosition, long fileSize ) {

        ( (ShootMediaFileDetailActivity) getActivity() ).addSelectedItem( itemPosition, fileSize );
    }


    /**
     * Removes the position from the selected items.
     */
    private void removeSelectedItem( int itemPosition, long fileSize ) {

        ( (ShootMediaFileDetailActivity) getActivity() ).removeSelectedItem( itemPosition, fileSize );
    }


    /**
     * Gets the media file item at the given pager position.
     */
    private MediaFileItem getMediaFileItemByPosition( int position ) {

        return ( (ShootMediaFileDetailActivity) getActivity() ).getMediaFileItemByPosition( position );
    }


    /**
     * updates the action bar title with the currently selected items
     */
    private void updateActionBarTitle() {

        ( (ShootMediaFileDetailActivity) getActivity() ).updateActionBar();
    }
}
