package ralrerex.intervaltree;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Interval tree over data elements
 * 
 *
 * @param <T> Type of data held in this interval tree
 */
public class IntervalTree<T> implements Iterable<T> {

  /**
   * Head node of this interval tree
   */
  private IntervalNode<T> head;
  
  /**
   * List of all the intervals in this tree
   */
  private List<Interval<T>> intervalList;

  /**
   * Whether or not the interval tree
   * currently represents the problem in intervalList
   */
  private boolean inSync;
  
  /**
   * The size of the current interval tree
   * This is the size of the list when last built
   */
  private int size;
  
  /**
   * Lowest start and highest end of the intervals given to the constructor or to addInterval.
   */
  public long max = Long.MIN_VALUE;
	public long min = Long.MAX_VALUE;
  
  /**
   * Construct a new interval tree with no intervals
   */
  public IntervalTree() {
    head = new IntervalNode<T>();
    intervalList = new ArrayList<Interval<T>>();
    inSync = true;
    size = 0;
  }
  
  /**
   * Construct a new interval tree from a list of intervals
   * 
   * @param intervalList List of intervals to place in the tree
   */
  public IntervalTree(List<Interval<T>> intervalList) {
    this.head = intervalList.size() > 0 ? new IntervalNode<T>(intervalList) : new IntervalNode<T>();
    this.intervalList = new ArrayList<Interval<T>>();
    this.intervalList.addAll(intervalList);
    this.inSync = true;
    this.size = intervalList.size();
    for(Interval<T> i : intervalList) {
      min = Math.min(min, i.getStart());
      max = Math.max(max, i.getEnd());
    }
  }
  
  /**
   * Get data within this interval tree that contains a particular point
   * 
   * @param point Query point to check the tree for intervals that contain the point
   * 
   * @return List of data elements that match the query
   */
  public List<T> get(long point) {
    List<Interval<T>> intervals = getIntervals(point);
    List<T> result = new ArrayList<T>();
    for(Interval<T> interval : intervals)
      result.add(interval.getData());
    
    return result;
  }
  
  /**
   * Get interval nodes within this interval tree that contains a particular point
   * 
   * @param point Query point to check the tree for intervals that contain the point
   * 
   * @return List of Interval nodes that match the query
   */
  public List<Interval<T>> getIntervals(long point) {
    // rebuild the tree, if necessary
    build();
    
    // Queries rebuild first, so any add or remove since the last build shows up here.
    return head.stab(point);
  }
  
  /**
   * Get data within this interval tree that intersects a certain interval
   * 
   * @param start Beginning of range to query, inclusive
   * @param end End of range to query, inclusive
   * 
   * @return List of data elements that intersect a given range
   */
  public List<T> getIntersect(long start, long end) {
    List<Interval<T>> intervals = getIntervalsIntersect(start, end);
    List<T> result = new ArrayList<T>();
    for(Interval<T> interval : intervals)
      result.add(interval.getData());
    
    return result;
  }
  
  /**
   * Get data within this interval tree that are contained within a certain interval
   * 
   * @param start Beginning of range to query, inclusive
   * @param end End of range to query, inclusive
   * 
   * @return List of data elements that are contained within a given range
   */
  public List<T> getWithin(long start, long end) {
    List<Interval<T>> intervals = getIntervalsWithin(start, end);
    List<T> result = new ArrayList<T>();
    for(Interval<T> interval : intervals)
      result.add(interval.getData());
    
    return result;
  }
  
  /**
   * Get interval segments within this interval tree that intersect a certain interval
   * 
   * @param start Beginning of range to query, inclusive
   * @param end End of range to query, inclusive
   * 
   * @return List of interval nodes that intersect a given range
   */
  public List<Interval<T>> getIntervalsIntersect(long start, long end) {
    // rebuild the tree, if necessary
    build();
    
    return head.queryIntersect(new Interval<T>(start, end, null));
  }

  /**
   * Get interval segments within this interval tree that are
   * contained within a certain interval
   * 
   * @param start Beginning of range to query, inclusive
   * @param end End of range to query, inclusive
   * 
   * @return List of interval nodes that contain within a given range
   */
  public List<Interval<T>> getIntervalsWithin(long start, long end) {
    // rebuild the tree, if necessary
    build();
    
    return head.queryContained(new Interval<T>(start, end, null));
  }

  /**
   * Get interval segments within this interval tree that are
   * below a certain threshold
   * 
   * @param threshold Upper bound of the query range, inclusive
   * 
   * @return List of interval nodes below the threshold
   */
  public List<Interval<T>> getIntervalsBelow(long threshold) {
    // rebuild the tree, if necessary
    build();
    
    // The range starts at min, so this only finds intervals lying wholly at or below the
    // threshold.
    return head.queryContained(new Interval<T>(min, threshold, null));
  }

  /**
   * Get interval segments within this interval tree that are
   * above a certain threshold
   * 
   * @param threshold Lower bound of the query range, inclusive
   * 
   * @return List of interval nodes above the threshold
   */
  public List<Interval<T>> getIntervalsAbove(long threshold) {
    // rebuild the tree, if necessary
    build();
    
    // With no intervals, max is Long.MIN_VALUE and the range is empty.
    return head.queryContained(new Interval<T>(threshold, max, null));
  }

  /**
   * Add an interval to this interval tree
   * @param interval Interval to add
   */
  public void addInterval(Interval<T> interval) {
    intervalList.add(interval);
    min = Math.min(min, interval.getStart());
		max = Math.max(max, interval.getEnd());

    // set tree as out of sync, need rebuilding
    inSync = false;
  }
  
  /**
   * Add an interval to this interval tree
   * @param begin start of the interval
   * @param end end of the interval
   * @param data data of the interval
   */
  public void addInterval(long begin, long end, T data) {
    addInterval(new Interval<T>(begin, end, data));
  }

  /**
   * Remove an interval from this interval tree if it exists
   * 
   * @param interval Interval to remove
   */
  public void removeInterval(Interval<T> interval) {
    // Removal uses equals, which Interval does not override, so only the same object is removed.
    intervalList.remove(interval);

    // The extremes are only rescanned when the removed interval held one of them; an empty list
    // puts them back to their sentinels.
    if(interval.getStart() == min) {
			min = Long.MAX_VALUE;
		    for(Interval<T> i : intervalList)
		    	min = Math.min(min, i.getStart());
		}
		if(interval.getEnd() == max) {
			max = Long.MIN_VALUE;
		    for(Interval<T> i : intervalList)
		    	max = Math.max(max, i.getEnd());
		}

    // set tree as out of sync, need rebuilding
    inSync = false;
  }
  
  /**
   * Check whether interval tree is currently in sync with the
   * list passed in
   * 
   * @return True if the tree has been built from the current list, False otherwise.
   */
  public boolean inSync() {
    return inSync;
  }

  /**
   * Build this tree with its current list of elements
   */
  public void build() {
    if(!inSync) {
      // The whole node structure is rebuilt from the list on every out-of-sync query, not updated
      // in place.
      head = new IntervalNode<T>(intervalList);
      inSync = true;
      // size follows the list only as of the last build; listSize gives the live count.
      size = intervalList.size();
    }
  }
  
  /**
   * Build this tree with its current list of elements
   */
  public void buildForce() {
    // Clearing the flag forces a rebuild, which is needed after intervals in the list are changed
    // in place.
    inSync = false;
    build();
  }

  /**
   * Count of the current number of intervals in the tree
   * @return Number of intervals in the tree
   */
  public int currentSize() {
    // Lags behind listSize until the next build.
    return size;
  }
  
  /**
   * Current size of the interval list
   * @return size of the internal interval list
   */
  public int listSize() {
    return intervalList.size();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return nodeString(head, 0);
  }
  
  private String nodeString(IntervalNode<T> node, int level) {
    if(node == null)
      return "";
    
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < level; i++)
      sb.append("\t");
    
    sb.append(node + "\n");
    sb.append(nodeString(node.getLeft(), level+1));
    sb.append(nodeString(node.getRight(), level+1));
    return sb.toString();
  }
  
  /*
   * Iterate over all the data in this interval tree
   */
  @Override
  public Iterator<T> iterator() {
    // Iterates the list, not the tree, so added intervals show up even before a rebuild.
    return Iterators.transform(intervalList.iterator(), new Function<Interval<T>, T>() {

      @Override
      public T apply(Interval<T> interval) {
        return interval.getData();
      }
    });
  }
  
  public List<Interval<T>> getIntervals() {
    // Returns the live list; changing it directly skips the min/max and sync bookkeeping.
    return this.intervalList;
  }
}
