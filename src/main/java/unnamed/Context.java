package unnamed;

/**
 * The argument of MapMarker's constructor, which MapMarker does not use; no other class names it.
 */
public final class Context
{
}
