/*
 * The sample a metadata block came from.
 */
package decoder;

public class MetadataInput {
}
