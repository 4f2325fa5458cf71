package ralrerex.intervaltree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Node of a centred interval tree: it holds the intervals that contain its centre, the
 * intervals wholly before the centre go to the left subtree and those wholly after it to the
 * right subtree.
 *
 * @param <T> Type of data held in the intervals
 */
public class IntervalNode<T> {

  /**
   * Stays 0 in an empty node; it is meaningful only when intervals were given.
   */
  private long center;
  private List<Interval<T>> intervals = new ArrayList<Interval<T>>();
  private IntervalNode<T> left;
  private IntervalNode<T> right;

  /**
   * Construct an empty node; every query on it returns an empty list
   */
  public IntervalNode() {
  }

  /**
   * Construct a node with its subtree over the given intervals
   * 
   * @param intervalList Intervals to place in the subtree
   */
  public IntervalNode(List<Interval<T>> intervalList) {
    // An empty list leaves a node with no intervals and no children, so queries on it return an
    // empty list.
    if(intervalList.isEmpty())
      return;

    // The median of all ends is the centre; it is an end of some interval, so every level holds
    // at least one interval and the recursion ends.
    List<Long> ends = new ArrayList<Long>();
    for(Interval<T> interval : intervalList) {
      ends.add(interval.getStart());
      ends.add(interval.getEnd());
    }
    Collections.sort(ends);
    // Worked example: for [1,3] and [5,8] the sorted ends are 1,3,5,8 and index 4/2 = 2 gives
    // centre 5. [1,3] then goes left and [5,8] stays here.
    center = ends.get(ends.size() / 2);

    List<Interval<T>> leftList = new ArrayList<Interval<T>>();
    List<Interval<T>> rightList = new ArrayList<Interval<T>>();
    for(Interval<T> interval : intervalList) {
      // The comparisons are strict, so an interval that only touches the centre with its start or
      // end stays in this node.
      if(interval.getEnd() < center)
        leftList.add(interval);
      else if(interval.getStart() > center)
        rightList.add(interval);
      else
        intervals.add(interval);
    }
    if(!leftList.isEmpty())
      left = new IntervalNode<T>(leftList);
    if(!rightList.isEmpty())
      right = new IntervalNode<T>(rightList);
  }

  /**
   * @return The intervals that contain the point
   */
  public List<Interval<T>> stab(long point) {
    // The probe interval carries null data; only its bounds are used.
    return queryIntersect(new Interval<T>(point, point, null));
  }

  /**
   * @return The intervals that intersect the target, ends inclusive
   */
  public List<Interval<T>> queryIntersect(Interval<?> target) {
    return query(target, false);
  }

  /**
   * @return The intervals that lie within the target
   */
  public List<Interval<T>> queryContained(Interval<?> target) {
    return query(target, true);
  }

  private List<Interval<T>> query(Interval<?> target, boolean containedOnly) {
    List<Interval<T>> result = new ArrayList<Interval<T>>();
    for(Interval<T> interval : intervals)
      if(containedOnly ? target.contains(interval) : interval.intersects(target))
        result.add(interval);

    // A contained interval also intersects, so both queries descend only where the target
    // reaches past the centre.
    if(left != null && target.getStart() < center)
      result.addAll(left.query(target, containedOnly));
    if(right != null && target.getEnd() > center)
      result.addAll(right.query(target, containedOnly));
    // The order is this node's matches, then the left subtree's, then the right's. It is not
    // sorted by position.
    return result;
  }

  public IntervalNode<T> getLeft() {
    return left;
  }

  public IntervalNode<T> getRight() {
    return right;
  }

  @Override
  public String toString() {
    // Shows only this node's centre and intervals, not its subtrees.
    return center + ": " + intervals;
  }
}
