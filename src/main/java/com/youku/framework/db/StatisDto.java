package com.youku.framework.db;

/**
 * One row of the statistic table: a counter (item) under namespace and category, its value and
 * the part of it already sent, all kept as decimal text.
 */
public class StatisDto {

  private final String namespace;
  private final String category;
  private String item;
  private String value;
  private String sended_value;
  private int sended_time;

  public StatisDto(String namespace, String category) {
    this.namespace = namespace;
    this.category = category;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getCategory() {
    return category;
  }

  public String getItem() {
    return item;
  }

  public void setItem(String item) {
    this.item = item;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getSended_value() {
    return sended_value;
  }

  public void setSended_value(String sended_value) {
    this.sended_value = sended_value == null ? "0" : sended_value; // a row never sent has none
  }

  /**
   * Seconds since the epoch of the last send, 0 before any.
   */
  public void setSended_time(int sended_time) {
    this.sended_time = sended_time;
  }
}
