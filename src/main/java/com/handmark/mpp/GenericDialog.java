package com.handmark.mpp;

/**
 * GenericActivity shown as a dialog (its theme is set in the manifest, or by the
 * "com.handmark.mpp.GenericDialog.Theme" extra).
 */
public class GenericDialog extends GenericActivity {
}
