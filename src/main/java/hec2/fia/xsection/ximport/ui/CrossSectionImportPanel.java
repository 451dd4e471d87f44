/*
 * Lays out four rows in a grid (name, cross sections, storage areas and interpolation surface),
 * each with an optional browse button, and returns the trimmed entries through getters. The
 * shapefile choices are editable combo boxes seeded with the given paths, so the user may pick
 * one, type another or browse. Tests find the fields by their order, so the name field, the cross
 * section combo and the storage area check box must stay first of their kinds.
 */
package hec2.fia.xsection.ximport.ui;

import com.rma.io.RmaFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import rma.util.RMAFilenameFilter;

/**
 * What the user chooses for a cross section import: the name, the cross sections' shapefile,
 * the storage areas' shapefile and the interpolation surface.
 */
public class CrossSectionImportPanel extends JPanel {

  private final JTextField mNameField = new JTextField(20);
  private final JComboBox<String> mCrossSectionCombo = new JComboBox<String>();
  private final JCheckBox mUseStorageAreaCheck = new JCheckBox("Storage areas:");
  private final JComboBox<String> mStorageAreaCombo = new JComboBox<String>();
  private final JCheckBox mUseInterpolationCheck = new JCheckBox("Interpolation surface:");
  private final JTextField mInterpolationField = new JTextField(20);

  /**
   * @param lineShapeSource the line shapefiles offered for the cross sections
   * @param polygonShapeSource the polygon shapefiles offered for the storage areas
   */
  public CrossSectionImportPanel(List<RmaFile> lineShapeSource, List<RmaFile> polygonShapeSource) {
    super(new GridBagLayout());
    for (RmaFile file : lineShapeSource) {
      mCrossSectionCombo.addItem(file.getPath());
    }
    for (RmaFile file : polygonShapeSource) {
      mStorageAreaCombo.addItem(file.getPath());
    }
    // Editable so that a path outside the offered lists can be typed; the getters read the editor
    // for this reason, so typed text counts even before it is committed as the selection.
    mCrossSectionCombo.setEditable(true);
    mStorageAreaCombo.setEditable(true);
    FileFilter shapefiles = new RMAFilenameFilter("shp", "Shapefile (*.shp)"); //NOI18N
    addRow(0, new JLabel("Name:"), mNameField, null);
    addRow(1, new JLabel("Cross sections:"), mCrossSectionCombo, browseButton(shapefiles, mCrossSectionCombo::setSelectedItem));
    addRow(2, mUseStorageAreaCheck, mStorageAreaCombo, browseButton(shapefiles, mStorageAreaCombo::setSelectedItem));
    // Interpolation surfaces get no file filter, so any file can be chosen.
    addRow(3, mUseInterpolationCheck, mInterpolationField, browseButton(null, mInterpolationField::setText));
  }

  private void addRow(int row, JComponent label, JComponent field, JComponent button) {
    // One constraints object serves the whole row because GridBagLayout copies constraints on add;
    // with gridx left relative, the label, field and button fall left to right.
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    add(label, c);
    // Only the field stretches; the button is reset to its natural size.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    add(field, c);
    if (button != null) {
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      add(button, c);
    }
  }

  /**
   * @return a button that hands the path of the file the user chooses to chosen
   */
  private JButton browseButton(FileFilter filter, Consumer<String> chosen) {
    JButton button = new JButton("Browse...");
    button.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser();
      if (filter != null) {
        chooser.setFileFilter(filter);
      }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        // The absolute path goes to the combo or text field; cancelling the chooser changes
        // nothing.
        chosen.accept(chooser.getSelectedFile().getAbsolutePath());
      }
    });
    return button;
  }

  public String getCrossSectionName() {
    return mNameField.getText().trim();
  }

  public String getCrossSectionShapefile() {
    // Trimmed, so an entry of only spaces reads as empty.
    return String.valueOf(mCrossSectionCombo.getEditor().getItem()).trim();
  }

  public boolean getUseStorageAreaFile() {
    return mUseStorageAreaCheck.isSelected();
  }

  public String getStorageAreaShapefile() {
    return String.valueOf(mStorageAreaCombo.getEditor().getItem()).trim();
  }

  public boolean getUseInterpolationSurfaceFile() {
    return mUseInterpolationCheck.isSelected();
  }

  public String getInterpolationSurfaceFile() {
    return mInterpolationField.getText().trim();
  }
}
