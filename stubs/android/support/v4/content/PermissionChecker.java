/* Stand-in for the support library's PermissionChecker (served only as an AAR): hands on to the framework. */
package android.support.v4.content;

import android.content.Context;

public class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
