// Stand-in for the host framework's project: a folder whose shapefiles are its maps and whose
// first .prj is its coordinate reference system, holding managers.
package com.rma.model;

import hec.map.MapObject;
import hec.map.crs.CoordinateReferenceSystem;
import hec.map.gtfeature.GtFeatureMapObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.openide.util.Exceptions;

public class Project {

  private static Project sCurrentProject;
  private final String mWorkspacePath;
  private final List<Manager> mManagers = new ArrayList<Manager>();

  public Project(String workspacePath) {
    mWorkspacePath = workspacePath;
  }

  public static Project getCurrentProject() {
    return sCurrentProject;
  }

  public static void setCurrentProject(Project project) {
    sCurrentProject = project;
  }

  public String getWorkspacePath() {
    return mWorkspacePath;
  }

  /**
   * @return one map for each shapefile of the workspace folder, by file name
   */
  public List<MapObject> getMaps() {
    List<MapObject> maps = new ArrayList<MapObject>();
    for (File shp : listFiles(".shp")) { //NOI18N
      maps.add(new GtFeatureMapObject(shp.getPath()));
    }
    return maps;
  }

  /**
   * @return the system of the first .prj of the workspace folder, or null when there is none
   */
  public CoordinateReferenceSystem getCoordinateReferenceSystem() {
    File[] prj = listFiles(".prj"); //NOI18N
    try {
      return prj.length == 0 ? null : new CoordinateReferenceSystem(Files.readString(prj[0].toPath()));
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
      return null;
    }
  }

  private File[] listFiles(String extension) {
    File[] files = new File(mWorkspacePath).listFiles((dir, name) -> name.toLowerCase().endsWith(extension));
    if (files == null) {
      return new File[0];
    }
    Arrays.sort(files);
    return files;
  }

  public void addManager(Manager manager) {
    mManagers.add(manager);
  }

  /**
   * @return the manager of that class and name, or null
   */
  public Manager getManager(String name, Class<? extends Manager> managerClass) {
    for (Manager manager : mManagers) {
      if (managerClass.isInstance(manager) && manager.getName().equals(name)) {
        return manager;
      }
    }
    return null;
  }

  /**
   * Writes the name and file of each manager to project.managers in the workspace.
   */
  public boolean saveProject() {
    Properties managers = new Properties();
    for (Manager manager : mManagers) {
      managers.setProperty(manager.getName(), manager.getFile().getPath());
    }
    try (OutputStream out = new FileOutputStream(new File(mWorkspacePath, "project.managers"))) { //NOI18N
      managers.store(out, null);
      return true;
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
      return false;
    }
  }
}
