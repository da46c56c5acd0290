/*
 * Picks a writer by kind: 1 and 2 give a GraphicsCommand, 3 a VectorImageWriter, anything else
 * null.
 */
package oz.b.writer;

public final class HandlerFactory {
  public static RenderBase createHandler(ResourceCache h1, int i) {
    switch (i) {
    case 1:
      return new GraphicsCommand(h1);
    case 2:
      return new GraphicsCommand(h1);
    case 3:
      return new VectorImageWriter(h1);
    }

    return null;
  }
}
