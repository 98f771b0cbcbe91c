/*
 * Binds the host editor's view fields to views found by id in the given root view, and clears them
 * again on unbind. The constructor fills every listed field at once and fails if a required view
 * is missing or has the wrong type. unbind nulls the same fields and the stored target, so it can
 * succeed only once per binding.
 */
package com.bramerel.animation.video.editor.effects.editor.task;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.view.BrightnessView;
import com.bramerel.animation.video.editor.effects.editor.view.CustomViewPager;
import com.bramerel.animation.video.editor.effects.editor.view.RotateImageView;
import com.bramerel.animation.video.editor.effects.editor.view.SaturationView;
import com.bramerel.animation.video.editor.effects.editor.view.StickyView;
import com.bramerel.animation.video.editor.effects.editor.view.imagezoom.ImageViewTouch;
import com.theartofdev.edmodo.cropper.CropImageView;

public class EditImageTask_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as already released.
   */
  private EditImageTask target;

  public EditImageTask_ViewBinding(EditImageTask target, View source) {
    this.target = target;

    // The string argument names the field in the error raised when no view has that id.
    target.applyBtn = Utils.findRequiredView(source, R.id.apply, "field 'applyBtn'");
    target.btnSave = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave'");
    target.ivTaskBack = Utils.findRequiredView(source, R.id.ivTaskBack, "field 'ivTaskBack'");
    // The AsType variants also cast the found view to the given class, so a layout that uses a
    // different view type for that id fails here.
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.ivPickedImage, "field 'mainImage'", ImageViewTouch.class);
    target.bannerFlipper = Utils.findRequiredViewAsType(source, R.id.banner_flipper, "field 'bannerFlipper'", ViewFlipper.class);
    target.redoUndoPanel = Utils.findRequiredViewAsType(source, R.id.redoUndoPanel, "field 'redoUndoPanel'", LinearLayout.class);
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottomMenu, "field 'bottomMenu'", CustomViewPager.class);
    target.stickyView = Utils.findRequiredViewAsType(source, R.id.stickerPanel, "field 'stickyView'", StickyView.class);
    target.cropPanel = Utils.findRequiredViewAsType(source, R.id.cropPanel, "field 'cropPanel'", CropImageView.class);
    target.rotatePanel = Utils.findRequiredViewAsType(source, R.id.rotatePanel, "field 'rotatePanel'", RotateImageView.class);
    target.brightnessView = Utils.findRequiredViewAsType(source, R.id.brightnessPanel, "field 'brightnessView'", BrightnessView.class);
    // The saturationView field is bound to the contrastPanel id.
    target.saturationView = Utils.findRequiredViewAsType(source, R.id.contrastPanel, "field 'saturationView'", SaturationView.class);
  }

  @Override
  public void unbind() {
    EditImageTask target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must stay in step with the constructor: each field bound there is cleared here.
    target.applyBtn = null;
    target.btnSave = null;
    target.ivTaskBack = null;
    target.mainImage = null;
    target.bannerFlipper = null;
    target.redoUndoPanel = null;
    target.bottomMenu = null;
    target.stickyView = null;
    target.cropPanel = null;
    target.rotatePanel = null;
    target.brightnessView = null;
    target.saturationView = null;
  }
}
