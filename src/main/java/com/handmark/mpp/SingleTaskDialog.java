package com.handmark.mpp;

/**
 * GenericDialog that the manifest keeps to a single task.
 */
public class SingleTaskDialog extends GenericDialog {
}
