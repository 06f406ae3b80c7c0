// Stand-in for GPUImage for Android's jp.co.cyberagent.android.gpuimage.GPUImageFilter, which is
// not served here (under this package): only the type that entity/FilterInfoItem holds.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
