package ralrerex.intervaltree;

/**
 * Generic data interval, used with IntervalTree
 */
public class Interval<T> implements Comparable<Interval<T>> {

  /**
   * Start position of this interval, inclusive
   */
  private long start;
  
  /**
   * End position of this interval, inclusive
   */
  private long end;
  
  /**
   * Data that goes with this interval
   */
  private T data;
  
  /**
   * Construct an interval with start and end positions, with associated data
   * 
   * @param start position of the interval, inclusive
   * @param end position of the interval, inclusive 
   * @param data Data element that goes with this interval
   */
  public Interval(long start, long end, T data) {
    this.start = start;
    this.end = end;
    this.data = data;
  }
  
  /**
   * Get the start position of this interval, inclusive
   * @return Start position of this interval
   */
  public long getStart() {
    return start;
  }
  
  /**
   * Set the start position of this interval, inclusive
   * @param start Start position of this interval
   */
  public void setStart(long start) {
    this.start = start;
  }
  
  /**
   * Get the end position of this interval, inclusive
   * @return End position of this interval
   */
  public long getEnd() {
    return end;
  }
  
  /**
   * Set the end position of this interval, inclusive
   * @param end End position of this interval
   */
  public void setEnd(long end) {
    this.end = end;
  }
  
  /**
   * Get the data element associated with this interval
   * @return Data element of this interval
   */
  public T getData() {
    return data;
  }
  
  /**
   * Set the data element associated with this interval
   * @param data Data element of this interval
   */
  public void setData(T data) {
    this.data = data;
  }
  
  /**
   * Check to see whether this interval contains a given point
   * @param queryPoint Point to check for in interval
   * @return True if the query point is within the interval, False otherwise
   */
  public boolean contains(long queryPoint) {
    if(queryPoint <= end && queryPoint >= start)
      return true;
    
    return false;
  }

  /**
   * Check to see whether this interval entirely contains
   * another interval
   * 
   * @param other Intervals to look for
   * @return True if this interval entirely contains the other interval, False otherwise
   */
  public boolean contains(Interval<?> other) {
    // An interval equal to this one counts as contained.
    if(other.getStart() >= start && other.getEnd()<= end)
      return true;
    
    return false;
  }

  /**
   * Check to see whether two intervals intersect
   * 
   * @param other Other interval to compare to
   * @return True if this interval intersects the other, False otherwise.
   */
  public boolean intersects(Interval<?> other) {
    // Touching intervals count as intersecting, since both ends are inclusive: 1-5 and 5-9
    // intersect.
    if(other.getEnd() >= start && other.getStart() <= end)
      return true;
    
    return false;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(Interval<T> other) {
    // compare start first
    if(start < other.getStart())
      return -1;
    else if(start > other.getStart())
      return 1;
    
    // if start is the same, compare end
    if(end < other.getEnd())
      return -1;
    else if(end > other.getEnd())
      return 1;
    
    // same interval
    return 0;
  }
  
  /**
   * Returns the length of the interval when it represents a range
   */
  public long length() {
    // Both ends are inclusive, so 5-5 has length 1 and 5-10 has length 6.
    return end - start + 1;
  }
  
  /**
   * Overlap length in positions, or 0 when the intervals do not intersect.
   */
  public long intersectionLength(Interval<?> other) {
    if(intersects(other)) {
      // The sum of both lengths minus the gaps at each end is twice the overlap; for 1-10 and 5-20
      // that is (10 + 16 - 10 - 4) / 2 = 6, the positions 5 to 10.
      return (other.length() + length() - Math.abs(other.getEnd() - end) - Math.abs(other.getStart() - start)) / 2;
    }
    return 0;
  }
  
  public long intersectionLength(long start, long end) {
    // The probe interval carries no data; only its ends are used.
    return intersectionLength(new Interval<>(start, end, null));
  }
  
  @Override
  public String toString() {
    // Prints the ends only, as in "5-10"; the data is left out.
    return start+"-"+end;
  }

}
