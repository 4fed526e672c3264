/*
 * Shows one coaching page: the position argument selects a CoachingScreen, whose layout is
 * inflated and whose string resource is rendered as HTML into the coaching_formatted_message view.
 */
package com.brinodex.shoot.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.CoachingScreen;

public class CoachingScreenFragment extends Fragment {

    /**
     * Identifies the page (index) this fragment represents.
     */
    private static final String ARG_POSITION = "position";


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Missing arguments and a bundle without the position key both fall back to page 0.
        final int currentScreenPosition = ( getArguments() != null ? getArguments().getInt( ARG_POSITION ) : 0 );

        final CoachingScreen cs = CoachingScreen.getCoachingScreenForPosition( currentScreenPosition );

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final ViewGroup coachingScreenLayoutContainer = (ViewGroup) inflater.inflate( cs.getLayoutId(), container, false );

        // Every CoachingScreen layout must contain this view, since the TextView is used without a
        // null check.
        final TextView formattedMessage = (TextView) coachingScreenLayoutContainer.findViewById( R.id.coaching_formatted_message );

        formattedMessage.setText( Html.fromHtml( getString( cs.getFormattedMessage() ) ) );

        return coachingScreenLayoutContainer;
    }

}
