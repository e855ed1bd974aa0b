/*
 * Builds a permission panel with formatted text and three buttons (quit, settings, confirm) from
 * layout and id resources looked up by name. Each button's click is logged and passed to the
 * matching method of one optional callback, which is read at click time, so it may be set after
 * construction. Public setters change the text, each button's visibility and whether confirm is
 * enabled, and each one skips its work once onDestroy has cleared the cached views.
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

public class MSDKPermissionLayoutSecond extends RelativeLayout {
  private RelativeLayout permissionLayout;
  private TextView permissionTextView;
  private Button permissionQuitBtn;
  private Button permissionSettingBtn;
  private Button permissionConfirmBtn;
  /**
   * One listener serves all three buttons; while it is null, clicks are only logged.
   */
  private MSDKPermissionLayoutSecond.OnClickListener clickListener;

  public interface OnClickListener {
    void onQuitBtnClick();
    void onSettingBtnClick();
    void onConfirmBtnClick();
  }

  /**
   * An overload separate from View.setOnClickListener, so setting it leaves clicks on the panel
   * itself unaffected.
   */
  void setOnClickListener(MSDKPermissionLayoutSecond.OnClickListener clicker) {
    clickListener = clicker;
  }

  public MSDKPermissionLayoutSecond(Context context) {
    super(context);
    initPermissionLayout(context);
  }

  public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPermissionLayout(context);
  }

  private void initPermissionLayout(Context context){
    int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");
    // inflate attaches the layout to this view and returns it, so permissionLayout refers to this
    // view and its findViewById calls search the same children.
    permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);
    int id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv");
    permissionTextView = findViewById(id);
    permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    // Placed after setMovementMethod, which turns clickable on, so the text view ends up not
    // clickable.
    permissionTextView.setClickable(false);

    id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
    // findViewById returns null when the id is not in the inflated layout, and the next line would
    // then throw, so each of the three button ids must exist there.
    permissionQuitBtn = permissionLayout.findViewById(id);
    permissionQuitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MSDKPolicyLog.d("PermissionLayoutSecond - Quit Button Click");
        if (null != clickListener) {
          clickListener.onQuitBtnClick();
        }
      }
    });
    id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
    permissionSettingBtn = permissionLayout.findViewById(id);
    permissionSettingBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MSDKPolicyLog.d("PermissionLayoutSecond - Setting Button Click");
        if (null != clickListener) {
          clickListener.onSettingBtnClick();
        }
      }
    });
    id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
    permissionConfirmBtn = permissionLayout.findViewById(id);
    permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MSDKPolicyLog.d("PermissionLayoutSecond - Confirm Button Click");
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

  /**
   * Unlike the visibility setters, this keeps confirm on screen; when false the button takes no
   * clicks, so onConfirmBtnClick is not called.
   */
  public void enableConfirmButton(boolean enable) {
    if (null != permissionConfirmBtn) {
      permissionConfirmBtn.setEnabled(enable);
    }
  }

  public void setPermissionContentWithHtml(String content) {
    // API 24 (N) and later take the compact-mode flag; older versions use the one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      setPermissionContent(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
    } else {
      setPermissionContent(Html.fromHtml(content));
    }
  }

  public void setQuitBtnVisible(int visibility) {
    if (null != permissionQuitBtn) {
      permissionQuitBtn.setVisibility(visibility);
    }
  }

  public void setSettingBtnVisible(int visibility) {
    if (null != permissionSettingBtn) {
      permissionSettingBtn.setVisibility(visibility);
    }
  }

  public void setConfirmBtnVisible(int visibility) {
    if (null != permissionConfirmBtn) {
      permissionConfirmBtn.setVisibility(visibility);
    }
  }

  /**
   * Clears the callback and every view reference; later setter calls become no-ops and button
   * clicks only log.
   */
  public void onDestroy() {
    clickListener = null;
    permissionLayout = null;
    permissionTextView = null;
    permissionQuitBtn = null;
    permissionSettingBtn = null;
    permissionConfirmBtn = null;
  }
}
