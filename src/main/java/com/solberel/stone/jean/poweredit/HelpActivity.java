/*
 * Shows a static help screen made of fourteen collapsible sections and a back button. onCreate
 * inflates the layout and hooks each section header to its own toggle method. No view references
 * are kept in fields, so every click looks its views up again with findViewById. Each toggle reads
 * the visibility of one view and flips it between VISIBLE and GONE. In the first two sections it
 * also flips a second view. It then swaps the header's toggle icon to match. The open or closed
 * state lives only in the views themselves and is not saved here when the activity is recreated.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A plain Activity with no fields of its own. Everything it changes is the visibility of views and
 * the images inside the help layout.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores any view state Android saved for the layout, before the content is set below.
        super.onCreate(savedInstanceState);

        // setContentView must come before every findViewById below, otherwise the lookups return
        // null and the listener calls fail. The headers are registered in no numeric order, which
        // has no effect because each handler touches only its own section's views. The casts to
        // ImageButton and RelativeLayout must match the view types in the layout, or a
        // ClassCastException is thrown during onCreate.
        setContentView(R.layout.activity_help);
        ((ImageButton)findViewById(R.id.help_back)).setOnClickListener(this::onBackClicked);

        ((RelativeLayout) findViewById(R.id.help_fifth_head)).setOnClickListener(this::toggleFifthSection);
        ((RelativeLayout) findViewById(R.id.help_eleventh_head)).setOnClickListener(this::toggleEleventhSection);
        ((RelativeLayout) findViewById(R.id.help_twelfth_head)).setOnClickListener(this::toggleTwelfthSection);
        ((RelativeLayout) findViewById(R.id.help_thirteenth_head)).setOnClickListener(this::toggleThirteenthSection);
        ((RelativeLayout) findViewById(R.id.help_fourteenth_head)).setOnClickListener(this::toggleFourteenthSection);
        ((RelativeLayout) findViewById(R.id.help_first_head)).setOnClickListener(this::toggleFirstSection);
        ((RelativeLayout) findViewById(R.id.help_second_head)).setOnClickListener(this::toggleSecondSection);
        ((RelativeLayout) findViewById(R.id.help_third_head)).setOnClickListener(this::toggleThirdSection);
        ((RelativeLayout) findViewById(R.id.help_fourth_head)).setOnClickListener(this::toggleFourthSection);
        ((RelativeLayout) findViewById(R.id.help_sixth_head)).setOnClickListener(this::toggleSixthSection);
        ((RelativeLayout) findViewById(R.id.help_seventh_head)).setOnClickListener(this::toggleSeventhSection);
        ((RelativeLayout) findViewById(R.id.help_eighth_head)).setOnClickListener(this::toggleEighthSection);
        ((RelativeLayout) findViewById(R.id.help_ninth_head)).setOnClickListener(this::toggleNinthSection);
        ((RelativeLayout) findViewById(R.id.help_tenth_head)).setOnClickListener(this::toggleTenthSection);
        
    }
    
    /**
     * Finishing removes this screen and returns to whatever started it, such as the help button of
     * the main menu dialog.
     */
    private void onBackClicked(View v) {
        this.finish();
    }
    /**
     * Unlike sections three to fourteen, this section toggles two ImageViews rather than a
     * TextView. help_first_line alone decides the state and help_second_line follows it, so the
     * two stay in step only while nothing else changes help_second_line.
     */
    private void toggleFirstSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_first_toggle);
        ImageView line1 = (ImageView) findViewById(R.id.help_second_line);
        ImageView line2 = (ImageView) findViewById(R.id.help_first_line);
        
        // Only GONE counts as closed. A view that is INVISIBLE takes the else branch, so one click
        // sets it to GONE and shows the collapse icon.
        if (line2.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            line2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            line2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
    }
    /**
     * Uses the same two-view scheme as the first section. help_second_content_line decides the
     * state and help_third_line follows it.
     */
    private void toggleSecondSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_second_toggle);
        ImageView line2 = (ImageView) findViewById(R.id.help_second_content_line);
        ImageView line3 = (ImageView) findViewById(R.id.help_third_line);
        // Example: with both lines GONE, a click makes both VISIBLE and sets ic_toggle_expand. A
        // second click sets both to GONE and restores ic_toggle_collapse.
        if (line2.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }
    }
    /**
     * Sections three to fourteen share one pattern: a TextView with a _content id and an ImageView
     * with a _toggle id, both looked up on every click.
     */
    private void toggleThirdSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_third_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_third_content);
        // Example: content GONE becomes VISIBLE with ic_toggle_expand. Content that is VISIBLE or
        // INVISIBLE becomes GONE with ic_toggle_collapse.
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * Same single-TextView toggle as the third section, applied to the fourth section's content
     * and toggle views.
     */
    private void toggleFourthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_fourth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_fourth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * This header is registered first in onCreate, but it behaves the same as every other
     * single-TextView section.
     */
    private void toggleFifthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_fifth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_fifth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as the third section, applied to the sixth section's content and icon.
     */
    private void toggleSixthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_sixth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_sixth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as the third section, applied to the seventh section's content and icon.
     */
    private void toggleSeventhSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_seventh_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_seventh_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as the third section, applied to the eighth section's content and icon.
     */
    private void toggleEighthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_eighth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_eighth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle as the third section, applied to the ninth section's content and icon.
     */
    private void toggleNinthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_ninth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_ninth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle as the third section, applied to the tenth section's content and icon.
     */
    private void toggleTenthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_tenth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_tenth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle as the third section, applied to the eleventh section's content and icon.
     */
    private void toggleEleventhSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_eleventh_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_eleventh_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle as the third section, applied to the twelfth section's content and icon.
     */
    private void toggleTwelfthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_twelfth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_twelfth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * Same toggle as the third section, applied to the thirteenth section's content and icon.
     */
    private void toggleThirteenthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_thirteenth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_thirteenth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    /**
     * This is the last section. Adding a fifteenth section needs a new header listener in onCreate
     * and a method like this one.
     */
    private void toggleFourteenthSection(View v) {
        ImageView toggleState1 = (ImageView) findViewById(R.id.help_fourteenth_toggle);
        TextView content1 = (TextView) findViewById(R.id.help_fourteenth_content);
        if (content1.getVisibility() == View.GONE) {
            toggleState1.setImageResource(R.drawable.ic_toggle_expand);
            content1.setVisibility(View.VISIBLE);
        } else {
            toggleState1.setImageResource(R.drawable.ic_toggle_collapse);
            content1.setVisibility(View.GONE);
        }
    }
    
    /**
     * onResume and onPause only forward to the superclass, which Android requires of these
     * overrides. Nothing is refreshed or stored here.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();

    }
}
