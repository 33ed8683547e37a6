/*
 * Holds the single public text string of a widget item.
 */
package com.dradenor.TheNews.objects;

public class WidgetItem {

  public String text;

  public WidgetItem(String text) {
    this.text = text;
  }

}
