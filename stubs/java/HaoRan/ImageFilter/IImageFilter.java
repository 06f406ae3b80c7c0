// Stand-in for the HaoRan ImageFilter library (HaoRan.ImageFilter.IImageFilter), which is not
// served here: the filter interface that the project's filters implement.
package HaoRan.ImageFilter;

/**
 * A pixel filter. A filter may change the given image in place; the returned image holds the
 * result (it may be the given one).
 */
public interface IImageFilter {
    Image process(Image imageIn);
}
