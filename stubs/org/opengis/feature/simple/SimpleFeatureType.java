// Stand-in for GeoAPI's feature type, which is not served here: attributes and the geometry.
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public class SimpleFeatureType {

  private final List<AttributeDescriptor> mAttributeDescriptors;
  private final GeometryDescriptor mGeometryDescriptor;

  public SimpleFeatureType(List<AttributeDescriptor> attributeDescriptors, GeometryDescriptor geometryDescriptor) {
    mAttributeDescriptors = attributeDescriptors;
    mGeometryDescriptor = geometryDescriptor;
  }

  /**
   * This is the given list alone, while GeoAPI types include the geometry attribute too.
   */
  public List<AttributeDescriptor> getAttributeDescriptors() {
    return mAttributeDescriptors;
  }

  public GeometryDescriptor getGeometryDescriptor() {
    return mGeometryDescriptor;
  }
}
