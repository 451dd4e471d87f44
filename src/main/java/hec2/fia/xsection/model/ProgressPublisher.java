package hec2.fia.xsection.model;

/**
 * Where a long task reports its progress and learns whether the user cancelled it.
 */
public interface ProgressPublisher {

  /**
   * @param progress from 0 to 100
   * @param message a note on the current step, or null to keep the last one
   */
  void setProgress(int progress, String message);

  /**
   * @return true when the user asked to stop
   */
  boolean isCanceled();
}
