// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderFrameEvent: posted on NeoForge.EVENT_BUS
// before (Pre) and after (Post) each rendered frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Carries no partial tick, unlike NeoForge's.
 */
public abstract class RenderFrameEvent extends Event {
    protected RenderFrameEvent() {
    }

    public static class Pre extends RenderFrameEvent {
        public Pre() {
        }
    }

    public static class Post extends RenderFrameEvent {
        public Post() {
        }
    }
}
