// Stand-in for GeoAPI's geometry descriptor, which is not served here: the geometry attribute.
package org.opengis.feature.type;

public class GeometryDescriptor extends AttributeDescriptor {

  private final GeometryType mType;

  public GeometryDescriptor(String localName, GeometryType type) {
    super(localName);
    mType = type;
  }

  public GeometryType getType() {
    return mType;
  }
}
