/*
 * Single-method callback for a restore click.
 */
package com.dradenor.TheNews.objects;

public interface onRestoreListener {
  void onRestoreClick();
}
