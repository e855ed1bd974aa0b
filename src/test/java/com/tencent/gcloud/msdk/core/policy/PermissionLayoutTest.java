/*
 * Checks both permission notice views in a Robolectric activity: their text, HTML rendering,
 * button visibility and enabling, and that button clicks reach the listener. Each test then calls
 * onDestroy and shows that later taps and setters leave the view and the tap count as they were.
 * Views are found through MSDKPolicyResourceUtil by resource name, so the layouts' ids must keep
 * these names.
 */
package com.tencent.gcloud.msdk.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionLayoutTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and an empty
     * taps list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> taps = new ArrayList<String>();

    /**
     * Finds a child by its resource id name, looked up in the activity's package.
     */
    private View view(View root, String name) {
        return root.findViewById(MSDKPolicyResourceUtil.getId(activity, name));
    }

    @Test
    public void testNoticeShowsTextReportsTapsUntilDestroyed() {
        MSDKPermissionLayout layout = new MSDKPermissionLayout(activity);
        layout.setOnClickListener(() -> taps.add("confirm"));
        TextView text = (TextView) view(layout, "msdk_permission_content_tv");
        Button confirm = (Button) view(layout, "msdk_permission_confirm_btn");
        layout.setPermissionContent("plain");
        assertEquals("plain", text.getText().toString());
        // HTML markup is rendered, not shown: "<b>bold</b> text" reads back as "bold text".
        layout.setPermissionContentWithHtml("<b>bold</b> text");
        assertEquals("bold text", text.getText().toString());
        layout.setConfirmBtnVisible(View.GONE);
        assertEquals(View.GONE, confirm.getVisibility());
        // This is the one tap that gets recorded; the tap after onDestroy must not add a second.
        confirm.performClick();
        layout.setLayoutVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, layout.getVisibility());

        // After onDestroy the text stays "bold text", the confirm button stays GONE and taps stays
        // at 1.
        layout.onDestroy();
        confirm.performClick();
        layout.setPermissionContent("after");
        layout.setConfirmBtnVisible(View.VISIBLE);
        assertEquals("bold text", text.getText().toString());
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals(1, taps.size());
    }

    @Test
    public void testSecondNoticeReportsEachButtonUntilDestroyed() {
        MSDKPermissionLayoutSecond layout = new MSDKPermissionLayoutSecond(activity);
        layout.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            public void onQuitBtnClick() { taps.add("quit"); }
            public void onSettingBtnClick() { taps.add("setting"); }
            public void onConfirmBtnClick() { taps.add("confirm"); }
        });
        View quit = view(layout, "msdk_permission_second_quit_btn");
        View setting = view(layout, "msdk_permission_second_setting_btn");
        View confirm = view(layout, "msdk_permission_second_confirm_btn");
        quit.performClick();
        setting.performClick();
        confirm.performClick();
        // Each button reaches its own listener method, in tap order.
        assertEquals("[quit, setting, confirm]", taps.toString());

        layout.setPermissionContentWithHtml("<i>why</i>");
        assertEquals("why", ((TextView) view(layout, "msdk_permission_second_content_tv")).getText().toString());
        layout.enableConfirmButton(false);
        assertFalse(confirm.isEnabled());
        layout.setQuitBtnVisible(View.GONE);
        layout.setSettingBtnVisible(View.INVISIBLE);
        assertEquals(View.GONE, quit.getVisibility());
        assertEquals(View.INVISIBLE, setting.getVisibility());

        // After onDestroy, enabling and hiding the confirm button change nothing: it stays
        // disabled and VISIBLE, and the quit tap is not counted.
        layout.onDestroy();
        quit.performClick();
        layout.enableConfirmButton(true);
        layout.setConfirmBtnVisible(View.GONE);
        assertFalse(confirm.isEnabled());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(3, taps.size());
    }
}
