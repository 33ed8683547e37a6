/*
 * Batch-start callbacks: one takes no arguments and returns a boolean, the other takes a Category.
 */
package com.dradenor.TheNews.objects;

public interface StartNewBatchRequest {
  boolean onStartNewBatchRequestIfAlreadyNotStarted();

  void onStartNewBatchRequest(Category category);
}
