package androidx.databinding;

/**
 * What the data-binding compiler writes: DataBindingUtil's mapper, made of the app's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.bririrel.android.wallpapers.DataBinderMapperImpl());
  }
}
