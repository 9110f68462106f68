import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * Mesh of one object: either a {@link Figure} loaded from a
 * {@code .mbac} resource or raw triangle arrays filled from a
 * {@code .gen} resource.  The loader tries each extension in order
 * and keeps the first one that succeeds.
 */
final class Model3D {

	/**  Render attribute flags for the raw arrays. */
	public int attributes;

	/**  Number of triangles in {@link #vertices} (nine values each). */
	public int faceCount;

	/**  Vertex coordinates, three per vertex. */
    public int[] vertices;

	/**  Figure loaded from a {@code .mbac} resource, or null. */
	public Figure figure;

	public int[] scratch3 = new int[3];

    /**  Texture coordinates, two per vertex. */
    public int[] uvs = new int[2];

    /** Texture kept when there is no figure to set it on. */
    public Texture texture;

	/**
	 * Its transparency and shading are set by setRenderMode.
	 */
	public Effect3D effect = new Effect3D();

    public int[] groupIds = { 0, };

    /** Checksum of the vertex pool passed to {@link #setIndexedGeometry}. */
    public long checksum;

    // Texture holder bound last; compared by reference so the texture
    // is only set again when a different holder is passed.
    private Object currentHolder;

    /** Extensions tried by {@link #load}, in order. */
    private static final String[] extensions = { ".mbac", ".gen", };

    public final String[] getExtensions() {
        return extensions;
    }

   /** Try to load a {@link Figure} from `name`; null on failure. */
    private Figure loadFigure(String name) {
        try {
            // Assigning here also sets the figure field on success.
            return figure = new Figure(ResourceLoader.open(name));
        } catch (Exception e) {
            // Missing or malformed resource.
        }
        return null;
    }

    /**
     * Load the mesh for `name`, trying each extension in turn until
     * one succeeds.
     */
    public final void load(String name) {
        // .mbac is tried before .gen and the loop stops at the first success. If both fail, figure
        // ends up null.
        for (int k = 0; k < extensions.length; ++k) {
            String pathValue = name + extensions[k];
            if (pathValue.endsWith(".mbac")) {
                // A failed load returns null, clearing any figure kept from an earlier load.
                if ((figure = loadFigure(pathValue)) != null)
                    break;
            } else if (pathValue.endsWith(".gen")) {
                if (GenLoader.loadGen(pathValue, this))
                    break;
            }
        }
    }

    /**
     * Copy vertex coordinates (three per vertex) and texture
     * coordinates (two per vertex) as a triangle list.
     */
    public final void setGeometry(short[] vertexData, short[] textureData) {
        vertices = new int[vertexData.length];
        uvs = new int[textureData.length];
        for (int k = 0; k < vertexData.length; ++k)
            vertices[k] = vertexData[k];
        for (int k = 0; k < textureData.length; ++k)
            uvs[k] = textureData[k];
        // The same base value as the render modes. setRenderMode replaces it.
        attributes = 0x3003000;
        // Nine values per triangle: 36 values give 4 faces, and any remainder is dropped.
        faceCount = vertices.length / 9;
    }

    /**
     * Expand a vertex pool into a triangle list, one vertex per index.
     *
     * `vertexPool`    triples (x, y, z) per pool vertex.
     * `textureCoords` pairs (u, v) per pool vertex.
     * `faceIndices`   references into the pool.
     */
    public final void setIndexedGeometry(short[] vertexPool, short[] textureCoords, int[] faceIndices) {
		// One pool vertex per index: 6 indices give 18 coordinates and 2 faces. An index past the
		// pool throws ArrayIndexOutOfBoundsException.
		vertices = new int[faceIndices.length * 3];
		uvs = new int[faceIndices.length * 2];
		for (int k = 0; k < faceIndices.length; ++k) {
			int src = faceIndices[k];
			vertices[k * 3 + 0] = vertexPool[src * 3 + 0];
			vertices[k * 3 + 1] = vertexPool[src * 3 + 1];
			vertices[k * 3 + 2] = vertexPool[src * 3 + 2];
			uvs[k * 2 + 0] = textureCoords[src * 2 + 0];
			uvs[k * 2 + 1] = textureCoords[src * 2 + 1];
		}
		attributes = 0x3003000;
		faceCount = vertices.length / 9;
		// The checksum covers the pool, not the expanded arrays.
		checksum = ResourceCache.checksumOf(vertexPool);
	}

    /**
     * Bind the appearance's texture when its texture holder changes,
     * on the figure if there is one, else in {@link #texture}.
     */
    public final void applyAppearance(Appearance appearance) {
        TextureHolder holder = appearance.textureHolder;
        // Compared by reference: passing the same holder again binds nothing, even if its texture
        // field has changed.
        if (currentHolder != holder) {
            Texture tex = holder.texture;
            if (figure != null)
                figure.setTexture(tex);
            else
                texture = tex;
            currentHolder = holder;
        }
    }

    /**
     * Select the render attributes and effect transparency for a mode:
     * mode 0 is opaque, modes 1 to 3 are transparent; shading type is
     * always 0.  Other modes change nothing.
     */
    public final void setRenderMode(int modeSelect) {
        // Modes 1 to 3 differ from each other only in attributes. The effect settings are the same
        // for all three.
        switch (modeSelect) {
            case 0:
                attributes = 0x3003010;
                effect.setTransparency(false);
                effect.setShadingType(0);
                break;
            case 1:
                attributes = 0x3003030;
                effect.setTransparency(true);
                effect.setShadingType(0);
                break;
            case 2:
                attributes = 0x3003050;
                effect.setTransparency(true);
                effect.setShadingType(0);
                break;
            case 3:
                attributes = 0x3003070;
                effect.setTransparency(true);
                effect.setShadingType(0);
                break;
            default:
                break;
        }
    }
}
