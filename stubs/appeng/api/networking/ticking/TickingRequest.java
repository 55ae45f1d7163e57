// Stand-in for AE2's TickingRequest: tick rate bounds and whether the device starts asleep.
package appeng.api.networking.ticking;

public record TickingRequest(int minTickRate, int maxTickRate, boolean isSleeping) {
}
