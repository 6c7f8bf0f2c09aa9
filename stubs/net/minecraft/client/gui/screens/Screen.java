// Stand-in for Minecraft's Screen (no game window here): a titled screen.
package net.minecraft.client.gui.screens;

public class Screen {
    protected final String title;

    protected Screen(String title) {
        this.title = title;
    }
}
