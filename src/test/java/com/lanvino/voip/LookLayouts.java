package com.lanvino.voip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookLayouts {
    @Test
    public void layouts() throws Exception {
        android.content.Context c = new android.view.ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(c);
        LinearLayout page = new LinearLayout(c);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xFFFFFFFF);
        View screen = inf.inflate(R.layout.vccs_participant_list_screen, page, false);
        page.addView(screen, new LinearLayout.LayoutParams(-1, 0, 1));
        screen.findViewById(R.id.vccs_participants_recycler_active).setVisibility(View.VISIBLE);
        screen.findViewById(R.id.vccs_participants_left).setVisibility(View.VISIBLE);
        ViewGroup holder = new LinearLayout(c);
        ((LinearLayout) holder).setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            View item = inf.inflate(R.layout.vccs_participant_list_item, holder, false);
            ((TextView) item.findViewById(R.id.vccs_part_item_name)).setText(i == 0 ? "Bob" : "Carol");
            ((android.widget.ImageView) item.findViewById(R.id.vccs_part_item_avatar)).setImageResource(R.drawable.circle);
            ((TextView) item.findViewById(R.id.vccs_part_item_initials)).setText(i == 0 ? "B" : "C");
            item.findViewById(R.id.vccs_part_item_initials).setVisibility(View.VISIBLE);
            ((TextView) item.findViewById(R.id.vccs_part_item_label)).setText("Participant label host");
            item.findViewById(R.id.vccs_part_item_label).setVisibility(View.VISIBLE);
            for (int id : new int[] {R.id.vccs_part_item_voice_activity, R.id.vccs_part_item_mute_state, R.id.vccs_part_item_private_im, R.id.vccs_part_item_arrow_more}) item.findViewById(id).setVisibility(View.VISIBLE);
            ((android.widget.ImageView) item.findViewById(R.id.vccs_part_item_voice_activity)).setImageResource(R.drawable.ic_ptt_connected_talking);
            if (i == 1) item.findViewById(R.id.vccs_part_item_options_more).setVisibility(View.VISIBLE);
            ((android.widget.ImageView) item.findViewById(R.id.vccs_part_item_options_more_participant)).setImageResource(R.drawable.vccs_presenter_hollow);
            ((android.widget.ImageView) item.findViewById(R.id.vccs_part_item_options_more_video)).setImageResource(R.drawable.vccs_assignfloor);
            holder.addView(item);
        }
        View inv = inf.inflate(R.layout.vccs_invited_participant_item, holder, false);
        ((TextView) inv.findViewById(R.id.vccs_invited_participant_item_name)).setText("Dave (invited)");
        ((android.widget.ImageView) inv.findViewById(R.id.vccs_invited_participant_item_avatar)).setImageResource(R.drawable.circle);
        holder.addView(inv);
        View left = inf.inflate(R.layout.vccs_participant_that_has_left, holder, false);
        ((TextView) left.findViewById(R.id.vccs_participant_that_has_left_name)).setText("Eve");
        holder.addView(left);
        page.addView(holder);
        View overlay = inf.inflate(R.layout.call_activity_collab_overlay, page, false);
        overlay.setVisibility(View.VISIBLE);
        ((TextView) overlay.findViewById(R.id.collab_overlay_status_title)).setText("PIN passcode required");
        ((TextView) overlay.findViewById(R.id.collab_overlay_status_subtitle)).setText("Please enter PIN passcode to join the conference");
        ((android.widget.ImageView) overlay.findViewById(R.id.collab_overlay_status_icon)).setImageResource(R.drawable.ic_record_circle);
        page.addView(overlay);
        draw(page, 320, 640, "vccs");
        LinearLayout p2 = new LinearLayout(c);
        p2.setOrientation(LinearLayout.VERTICAL);
        p2.setBackgroundColor(0xFFFFFFFF);
        p2.addView(inf.inflate(R.layout.collab_video_settings, p2, false), new LinearLayout.LayoutParams(-1, -2));
        p2.addView(inf.inflate(R.layout.collab_video_resolution, p2, false), new LinearLayout.LayoutParams(-1, -2));
        p2.addView(inf.inflate(R.layout.ptt_call_head, p2, false));
        View head = p2.getChildAt(2);
        ((android.widget.ImageView) head.findViewById(R.id.ptt_call_head_halo)).setImageResource(R.drawable.ic_ptt_pending);
        ((android.widget.ImageView) head.findViewById(R.id.ptt_call_head_avatar_or_mic)).setImageResource(R.drawable.ic_ptt_pending);
        p2.addView(inf.inflate(R.layout.ptt_call_head_hangup, p2, false));
        p2.addView(inf.inflate(R.layout.ptt_buddy_child_list_item, p2, false));
        ((TextView) p2.getChildAt(4).findViewById(R.id.list_item_title)).setText("Bob");
        p2.addView(inf.inflate(R.layout.pin_required, p2, false));
        p2.addView(inf.inflate(R.layout.ptt_root_layout, p2, false), new LinearLayout.LayoutParams(-1, 120));
        draw(p2, 320, 1000, "misc");
    }

    static void draw(View v, int w, int h, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/look-h6/L-" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
