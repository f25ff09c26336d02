package com.handmark.mpp.common;

/**
 * A supercall command whose outcome is passed back through ISupportProgress.
 */
public interface ISupportSupercall {
}
