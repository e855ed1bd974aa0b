/*
 * Builds a permission panel from a layout resource looked up by name, showing formatted text and
 * one confirm button whose clicks are logged and passed to an optional callback. Setters change
 * the text and visibility through cached child views, and onDestroy drops those references so
 * later setter calls do nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPermissionLayout extends RelativeLayout {
  private RelativeLayout permissionLayout;
  private TextView permissionTextView;
  private Button permissionConfirmBtn;
  /**
   * Read at click time, so a callback set after construction still gets clicks; while it is null a
   * click is only logged.
   */
  private OnClickListener clickListener;

  public interface OnClickListener {
    void onConfirmBtnClick();
  }

  /**
   * Overloads View.setOnClickListener rather than replacing it: the argument only receives
   * confirm-button events, not clicks on the panel itself.
   */
  void setOnClickListener(OnClickListener clicker) {
    clickListener = clicker;
  }

  public MSDKPermissionLayout(Context context) {
    super(context);
    initPermissionLayout(context);
  }

  public MSDKPermissionLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPermissionLayout(context);
  }

  private void initPermissionLayout(Context context){
    int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout");
    // With a non-null root, inflate attaches to it and returns it, so permissionLayout is this
    // view and its visibility is the panel's own.
    permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);
    int id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv");
    permissionTextView = findViewById(id);
    permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    // Must come after setMovementMethod, which turns clickable on, so the text view ends up not
    // clickable.
    permissionTextView.setClickable(false);

    id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
    permissionConfirmBtn = permissionLayout.findViewById(id);
    permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MSDKPolicyLog.d("PermissionLayout - Confirm Button Click");
        if (null != clickListener) {
          clickListener.onConfirmBtnClick();
        }
      }
    });
  }

  public void setLayoutVisibility(int visibility) {
    if (null != permissionLayout) {
      permissionLayout.setVisibility(visibility);
    }
  }

  public void setPermissionContent(CharSequence text) {
    if (null != permissionTextView) {
      permissionTextView.setText(text);
    }
  }

  public void setPermissionContentWithHtml(String content) {
    // API 24 (N) and later take the compact-mode flag; older versions fall back to the
    // one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      setPermissionContent(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
    } else {
      setPermissionContent(Html.fromHtml(content));
    }
  }

  public void setConfirmBtnVisible(int visibility) {
    if (null != permissionConfirmBtn) {
      permissionConfirmBtn.setVisibility(visibility);
    }
  }

  /**
   * After this, every setter skips its work through its null check, and confirm clicks are only
   * logged.
   */
  public void onDestroy() {
    clickListener = null;
    permissionLayout = null;
    permissionTextView = null;
    permissionConfirmBtn = null;
  }
}
