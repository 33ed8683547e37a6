/*
 * Callbacks for a reader's share, back and read-later actions; read-later receives the link.
 */
package com.dradenor.TheNews.objects;

public interface ReaderBase {
  void onShareClick();

  void onBackClick();

  void onReadLaterClick(String link);
}
