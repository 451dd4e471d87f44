// Stand-in for GeoAPI's attribute descriptor, which is not served here: an attribute's name.
package org.opengis.feature.type;

public class AttributeDescriptor {

  private final String mLocalName;

  public AttributeDescriptor(String localName) {
    mLocalName = localName;
  }

  public String getLocalName() {
    return mLocalName;
  }
}
