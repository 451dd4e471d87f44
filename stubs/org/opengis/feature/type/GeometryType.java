// Stand-in for GeoAPI's geometry type, which is not served here: the JTS class of the geometries.
package org.opengis.feature.type;

public class GeometryType {

  private final Class<?> mBinding;

  public GeometryType(Class<?> binding) {
    mBinding = binding;
  }

  public Class<?> getBinding() {
    return mBinding;
  }
}
