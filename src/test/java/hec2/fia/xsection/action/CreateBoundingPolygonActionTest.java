/*
 * Tests the bounding polygon. Run through the action, with or without storage areas, the output
 * must be one single-part polygon that covers every input, has the inputs' exact extent and has a
 * .prj beside it. A worker whose publisher always reports cancel must write nothing and never
 * notify.
 */
package hec2.fia.xsection.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rma.io.RmaFile;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec2.fia.xsection.model.BoundarySwingWorker;
import hec2.fia.xsection.model.ProgressPublisher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.geotools.data.shapefile.shp.ShapefileReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateBoundingPolygonActionTest {

  @Rule
  public TemporaryFolder mTemp = new TemporaryFolder();

  private static RmaFile fixture(String name) throws Exception {
    return new RmaFile(CopyShapeFileWithAPartTest.fixture(name).get(0));
  }

  /**
   * Runs the action on the inputs and checks that the output holds one polygon that covers them
   * and has their extent.
   */
  private void assertBounds(RmaFile crossSections, RmaFile storageAreas, RmaFile... inputs) throws Exception {
    CreateBoundingPolygonAction action = new CreateBoundingPolygonAction(crossSections, storageAreas);
    // The output is redirected into the temporary folder through the action's field.
    action.mOutputFile = new File(mTemp.getRoot(), "bound.shp");
    CountDownLatch finished = new CountDownLatch(1);
    action.addFinishedListeners(Arrays.asList(finished::countDown));
    // The action runs on the event thread but the work finishes later in the background, so the
    // latch waits up to 30 seconds for the finished listener.
    SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
    assertTrue(finished.await(30, TimeUnit.SECONDS));

    List<Geometry> output = new ShapefileReader(action.mOutputFile).readGeometries();
    assertEquals(1, output.size());
    assertEquals(1, output.get(0).getNumGeometries());
    List<Geometry> geometries = new ArrayList<Geometry>();
    for (RmaFile input : inputs) {
      geometries.addAll(new ShapefileReader(input).readGeometries());
    }
    for (Geometry geometry : geometries) {
      assertTrue(output.get(0).covers(geometry));
    }
    Geometry all = new GeometryFactory().buildGeometry(geometries);
    // A convex hull has the same bounding box as what it encloses, so the envelopes must match
    // exactly.
    assertEquals(all.getEnvelopeInternal(), output.get(0).getEnvelopeInternal());
    assertTrue(new File(mTemp.getRoot(), "bound.prj").exists());
  }

  @Test
  public void boundsCrossSectionsAndStorageAreas() throws Exception {
    assertBounds(fixture("xs/xs"), fixture("sa/sa"), fixture("xs/xs"), fixture("sa/sa"));
  }

  @Test
  public void boundsCrossSectionsAloneWithoutStorageAreas() throws Exception {
    assertBounds(fixture("xs/xs"), null, fixture("xs/xs"));
  }

  @Test
  public void cancelledWorkerWritesNothing() throws Exception {
    File out = new File(mTemp.getRoot(), "bound.shp");
    BoundarySwingWorker worker = new BoundarySwingWorker(fixture("xs/xs"), null, new RmaFile(out.getPath()),
            new ProgressPublisher() {
      @Override
      public void setProgress(int progress, String message) {
      }

      @Override
      public boolean isCanceled() {
        // Always cancelled, so the worker stops at its first progress check, before reading any
        // input.
        return true;
      }
    });
    worker.addFinishedListener(() -> {
      throw new AssertionError("finished after cancel");
    });
    worker.execute();
    assertFalse(worker.get());
    // Running an empty task on the event thread lets done() run first if it is already queued, so
    // a listener call would fail the test here.
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(out.exists());
  }
}
