/*
 * Holds a list of labelled segments. getSegments hands out the list itself, so callers add to or
 * change it in place. Each Segment exposes only its label, through a getter.
 */
package com.tencent.qcloud.ugckit.module.record.model;

import java.util.ArrayList;
import java.util.List;

public class RecordSegments {

  private int count = 0;

  private List<Segment> segments = new ArrayList<>();

  public List<Segment> getSegments() {
    return segments;
  }

  public static class Segment {

    private String label;

    public String getLabel() {
      return label;
    }
  }
}
