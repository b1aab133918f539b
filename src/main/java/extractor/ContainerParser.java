package extractor;

/** An extractor of a container format, created by reflection from an extension. */
public interface ContainerParser {
}
