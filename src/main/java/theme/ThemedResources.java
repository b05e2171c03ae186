/*
 * Loads drawables through AppCompat's internal resource manager, which the lint suppression
 * permits, and color state lists through ContextCompat, both resolved against the given context.
 */
package theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

@SuppressLint("RestrictedAPI")
public final class ThemedResources {

  public static Drawable getDrawable(Context context, int id) {
    return ResourceManagerInternal.get().getDrawable(context, id);
  }

  public static ColorStateList getColorStateList(Context context, int id) {
    return ContextCompat.getColorStateList(context, id);
  }
}
