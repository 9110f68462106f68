import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads resources packed with the program, from the root of the class
 * path as in a phone's jar.
 */
final class ResourceLoader {

    /**
     * The bytes of the resource {@code name}.
     *
     * @throws IOException when there is no such resource
     */
    public static byte[] open(String name) throws IOException {
        // The leading slash makes the name absolute from the class path root, not relative to this
        // class's package.
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        if (in == null)
            throw new IOException("no resource " + name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read gives -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // Closed whether the copy finishes or throws.
            in.close();
        }
    }
}
