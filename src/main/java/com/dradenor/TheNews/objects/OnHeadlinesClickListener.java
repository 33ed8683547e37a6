/*
 * Callback that receives the DiffBotObject behind a clicked headline.
 */
package com.dradenor.TheNews.objects;

public interface OnHeadlinesClickListener {
  void onHeadlineClick(DiffBotObject diffBotObject);
}
