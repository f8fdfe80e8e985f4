// Stand-in for libpag's org.libpag.PAGComposition (com.tencent.tav:libpag, whose renderer is native Android
// code that can't run on this JVM): a plain container that lets the calling code run; nothing is rendered.
package org.libpag;

public class PAGComposition {

    private int layerCount;

    protected PAGComposition(int layerCount) {
        this.layerCount = layerCount;
    }

    public int numChildren() {
        return layerCount;
    }

    public void removeAllLayers() {
        layerCount = 0;
    }
}
