/*
 * Prints, step by step, what each permission notice shows: its text and each named button's label,
 * visibility and enabled state. Both notices get the same HTML content, taken from the content
 * system property or a default, and each sits in its own activity as the content view. Taps from
 * both go through the shared tap counter, so the last step can show that the second notice reports
 * nothing once onDestroy has run.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example for the permission notice views (not part of the default test run):
 * mvn -q test -Dtest=PermissionNoticeExample -Dcontent='<b>Storage</b> saves your replays'
 * Shows each notice in a plain activity, taps its buttons and prints what it shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeExample {
    /**
     * Indexed by visibility / 4: View.VISIBLE 0, INVISIBLE 4 and GONE 8 map to 0, 1 and 2.
     */
    private static final String[] VISIBILITY = {"visible", "invisible", "gone"};
    /**
     * Counts every tap that any listener reports, across both notices.
     */
    private int taps;

    private void tap(String button) {
        taps++;
        System.out.println("  tap: " + button);
    }

    /**
     * Prints the step title and the text view's text, then each button in the order given; the
     * names are resource id names, looked up in the notice's own context.
     */
    private static void print(String step, View notice, String text, String... buttons) {
        System.out.println(step);
        System.out.println("  text: " + ((TextView) find(notice, text)).getText());
        for (String name : buttons) {
            Button button = (Button) find(notice, name);
            System.out.println("  " + name + ": \"" + button.getText() + "\" " + VISIBILITY[button.getVisibility() / 4]
                    + (button.isEnabled() ? " enabled" : " disabled"));
        }
    }

    private static View find(View notice, String name) {
        return notice.findViewById(MSDKPolicyResourceUtil.getId(notice.getContext(), name));
    }

    @Test
    public void run() {
        String content = System.getProperty("content", "<b>Storage</b> saves your replays");
        String text = "msdk_permission_content_tv";
        String confirm = "msdk_permission_confirm_btn";
        // The notice is built on a fresh activity and its context is that activity, which lets the
        // next line make it the content view.
        MSDKPermissionLayout first = new MSDKPermissionLayout(Robolectric.buildActivity(Activity.class).setup().get());
        ((Activity) first.getContext()).setContentView(first);
        first.setOnClickListener(() -> tap("first notice confirm"));
        first.setPermissionContentWithHtml(content);
        print("first notice, content set:", first, text, confirm);
        find(first, confirm).performClick();
        print("after tapping confirm:", first, text, confirm);

        // The second notice uses its own id names, so the text and confirm names are reassigned.
        text = "msdk_permission_second_content_tv";
        String quit = "msdk_permission_second_quit_btn";
        String setting = "msdk_permission_second_setting_btn";
        confirm = "msdk_permission_second_confirm_btn";
        MSDKPermissionLayoutSecond second =
                new MSDKPermissionLayoutSecond(Robolectric.buildActivity(Activity.class).setup().get());
        ((Activity) second.getContext()).setContentView(second);
        second.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            public void onQuitBtnClick() { tap("second notice quit"); }
            public void onSettingBtnClick() { tap("second notice setting"); }
            public void onConfirmBtnClick() { tap("second notice confirm"); }
        });
        second.setPermissionContentWithHtml(content);
        print("second notice, content set:", second, text, quit, setting, confirm);
        for (String button : new String[] {quit, setting, confirm}) {
            find(second, button).performClick();
        }
        print("after tapping quit, setting and confirm:", second, text, quit, setting, confirm);
        second.enableConfirmButton(false);
        second.setSettingBtnVisible(View.GONE);
        print("after enableConfirmButton(false) and setSettingBtnVisible(View.GONE):", second, text, quit, setting, confirm);

        second.onDestroy();
        // The count so far is saved so the line below prints only taps heard after onDestroy.
        int heard = taps;
        find(second, quit).performClick();
        System.out.println("after onDestroy, tapping quit: " + (taps - heard) + " taps heard");
    }
}
