// Stand-in for a single-player game with cheats on: loads the mod, joins one operator, runs typed /commands as that player and prints what the player is told.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"), true);
        ServerPlayer player = host.join("Player", true);
        host.tick();
        int shown = print(player, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.startsWith("/")) host.command(player, line);
            else if (!line.isEmpty()) System.out.println("Commands start with /");
            host.tick();
            shown = print(player, shown);
        }
    }

    private static int print(Player player, int from) {
        for (int i = from; i < player.messages.size(); i++) System.out.println(player.messages.get(i));
        return player.messages.size();
    }
}
