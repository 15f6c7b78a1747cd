package com.zenvotro.sharedlet;

/**
 * Stand-in for the host's view type.
 */
public interface SharedletView {
    SharedletViewRenderer getRenderer(String mimeType);

    void deactivate();
}
