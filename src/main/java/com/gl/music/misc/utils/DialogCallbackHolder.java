/*
 * Provides a single shared, stateless button callback for Material Dialogs. Each click passes the
 * dialog and the pressed action straight to PaletteColors.dismissDialog.
 */
package com.gl.music.misc.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DialogCallbackHolder implements MaterialDialog.SingleButtonCallback {

  /**
   * Eagerly created, so getInstance always returns this same object.
   */
  private static final DialogCallbackHolder INSTANCE = new DialogCallbackHolder();

  private DialogCallbackHolder() {
  }

  public static MaterialDialog.SingleButtonCallback getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    PaletteColors.dismissDialog(dialog, which);
  }
}
