// SnackbarBaseLayout is protected in material; the outline, taken from compiled code, reaches it all the same.
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.io.path

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import android.view.inspector.InspectionCompanion

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout

import java.nio.file.FileSystemException

/**
 * Holds static wrappers that each build one platform object or forward one call to the view or bar
 * passed in, returning the result unchanged. The methods share no state and can be called in any
 * order. Overloads named m differ only in parameter types, so the argument types pick which one
 * runs.
 */
object `LinkFollowing$$ExternalSyntheticApiModelOutline0` {
  /**
   * JvmStatic lets Java callers invoke these as static methods on the class rather than through
   * its instance.
   */
  @JvmStatic
  fun `m`(): ResourcesLoader {
    return ResourcesLoader()
  }

  @JvmStatic
  fun `m`(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
    // The return type is nullable so a null from the platform call reaches the caller as is.
    return snackbarBaseLayout.getRootWindowInsets()
  }

  @JvmStatic
  fun `m`(textInputLayout: TextInputLayout): AutofillId? {
    return textInputLayout.getAutofillId()
  }

  @JvmStatic
  fun `m_2`(): InspectionCompanion.UninitializedPropertyMapException {
    return InspectionCompanion.UninitializedPropertyMapException()
  }

  @JvmStatic
  fun `m`(message: String?): FileSystemException {
    // The string goes to the one-argument constructor, which treats it as the file name; null is
    // accepted there.
    return FileSystemException(message)
  }

  @JvmStatic
  fun `m_3`() {
  }

  @JvmStatic
  fun `m`(
    bar: BottomAppBar,
    color: Int,
  ) {
    bar.setOutlineSpotShadowColor(color)
  }

  @JvmStatic
  fun `m`(
    view: NavigationBarItemView,
    enabled: Boolean,
  ) {
    view.setDefaultFocusHighlightEnabled(enabled)
  }

  @JvmStatic
  fun `m`(
    searchBar: SearchBar,
    callback: Runnable?,
  ) {
    searchBar.setHandwritingDelegatorCallback(callback)
  }

  /**
   * This overload and m$1 below take identical arguments, so only the name selects the regular
   * autofill structure here versus the virtual one there.
   */
  @JvmStatic
  fun `m`(
    layout: TextInputLayout,
    structure: ViewStructure,
    flags: Int,
  ) {
    layout.onProvideAutofillStructure(structure, flags)
  }

  @JvmStatic
  fun `m$1`() {
  }

  @JvmStatic
  fun `m$1`(
    layout: TextInputLayout,
    structure: ViewStructure,
    flags: Int,
  ) {
    layout.onProvideAutofillVirtualStructure(structure, flags)
  }
}
