/*
 * Builds, when the class loads, a fixed catalog of block-cell shapes and serves them by integer id
 * with a name and a group. Each shape is a union of boxes on a 16-pixel grid. The static
 * initializer appends to three parallel lists, so an id is a list position. Earlier entries are
 * built at once; later ones are registered as suppliers, and shape builds and caches each of those
 * on first request. Ramps and wedges also record their slope in SLOPES, so render and
 * renderScaffold draw sloped polygons while collision keeps the stepped boxes. Rotated shapes come
 * from RotationWand and are held in a bounded least-recently-used cache, and find gives a ranked
 * text search over names and groups.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The catalog of Frame shapes: named, grouped voxel shapes built from boxes via
 * {@link Shapes#or(VoxelShape, VoxelShape)}, with search, a rotation cache and
 * rendering.
 */
public final class FrameShapes {
  /**
   * These equal the ids the static initializer gives "Ramp" and "Half Ramp". Eleven Basic entries
   * come first, Full Block at 0 through Outer Corner at 10. Adding, removing or reordering any
   * earlier entry would leave these constants pointing at other shapes.
   */
  public static final int RAMP = 11;
  public static final int HALF_RAMP = 12;

  /**
   * Only static members; the private constructor keeps instances from being made.
   */
  private FrameShapes() {
  }

  /**
   * Parallel lists indexed by shape id: LABELS holds the display name, GROUPS the category and
   * GEOMETRY the optimized shape. add and addDeferred append to all three together, so their sizes
   * stay equal and LABELS.size() is always the id the next entry will get. They are declared
   * before the static block so they already exist when it runs.
   */
  private static final List<String> LABELS = new ArrayList<>();
  private static final List<String> GROUPS = new ArrayList<>();
  private static final List<VoxelShape> GEOMETRY = new ArrayList<>();
  /**
   * Suppliers for entries registered by addDeferred, keyed by id; their GEOMETRY slot holds only
   * an empty placeholder. It is written only from the static initializer and read afterwards by
   * shape.
   */
  private static final Map<Integer, Supplier<VoxelShape>> DEFERRED = new HashMap<>();
  /**
   * Deferred shapes once built, filled by shape through computeIfAbsent. Being a concurrent map,
   * several threads may ask for the same id; each deferred shape is built and optimized once per
   * key and then kept for the life of the class.
   */
  private static final Map<Integer, VoxelShape> GENERATED = new ConcurrentHashMap<>();
  /**
   * Slope parameters in block units, keyed by id. Entries from slope hold two values, height and
   * run, for full-width ramps. Entries from wedge hold four: height, run, x start and x end. The
   * array length is how render and renderScaffold tell the two apart.
   */
  private static final Map<Integer, float[]> SLOPES = new HashMap<>();

  /**
   * Number of catalog entries, assigned as the last step of the static block; valid treats 0 to
   * COUNT - 1 as real ids.
   */
  public static final int COUNT;
  /**
   * Rotated shapes keyed by id * 24 + orientation. The third constructor argument puts the map in
   * access order, and removeEldestEntry drops the least recently used entry once a put takes it
   * past 384, so the map works as a bounded LRU cache. Because even a get reorders entries, every
   * access goes through the synchronized block in shape.
   */
  private static final Map<Integer, VoxelShape> ROTATED_CACHE = new LinkedHashMap<>(384, 0.75F, true) {
    @Override
    protected boolean removeEldestEntry(Map.Entry<Integer, VoxelShape> eldest) {
      return size() > 384;
    }
  };

  /**
   * Group names offered for filtering. "All" is the one value find treats as no group filter; the
   * other names are matched exactly against the group strings passed to add and addDeferred.
   */
  public static final List<String> CATEGORIES = List.of(
      "All", "Basic", "Slabs", "Walls", "Posts", "Beams", "Stairs", "Roofs",
      "Windows", "Railings", "Detail", "Wedges", "Wedge Corners", "Pyramids",
      "Round", "Catwalks", "Gables", "Wedge Tips", "Battlements", "Bracing",
      "Rail Edges", "Letters", "Numbers", "Stair Corners", "Doorways", "Arch Segments",
      "Trim Profiles", "Roof Transitions", "Pipes & Tubes", "Platforms", "Curved Corners");

  /**
   * Glyphs are the Letters and Numbers entries. The valid(id) == id test rejects out-of-range ids
   * up front, since valid would otherwise map them onto id 0.
   */
  public static boolean isGlyph(int id) {
    return valid(id) == id && (category(id).equals("Letters") || category(id).equals("Numbers"));
  }

  /**
   * Orientation of a shape mounted against a face: the front points along the
   * face and the top points up on walls, or away from the player on floors and
   * ceilings. Falls back to any orientation whose front matches the face.
   */
  public static int mountOrientation(Direction face, Direction playerFacing) {
    // First pass over the 24 orientations. The vector (-m[2], -m[5], -m[8]) from the
    // RotationWand.ROT row is taken as the outward direction and (m[1], m[4], m[7]) as up.
    // getNearest snaps each vector to a Direction.
    for (int i = 0; i < 24; i++) {
      int[] m = RotationWand.ROT[i];
      Direction fOut = Direction.getNearest(-m[2], -m[5], -m[8]);
      Direction fUp = Direction.getNearest(m[1], m[4], m[7]);
      // On a wall the up direction must be world UP; on a floor or ceiling it must point opposite
      // the player's facing. The lowest matching index wins.
      if (fOut == face
          && (face.getAxis().isHorizontal() ? fUp == Direction.UP
              : fUp == playerFacing.getOpposite())) {
        return i;
      }
    }
    // Second pass, reached only when no orientation met both tests: take the first whose outward
    // direction alone matches the face.
    for (int i = 0; i < 24; i++) {
      int[] m = RotationWand.ROT[i];
      if (Direction.getNearest(-m[2], -m[5], -m[8]) == face) {
        return i;
      }
    }
    // Falls back to orientation 0 when no orientation matches even the face.
    return 0;
  }

  static {
    // ----- Basic silhouettes -----
    add("Full Block", "Basic", box(0, 0, 0, 16, 16, 16));
    // Each call appends one entry, so ids follow call order from Full Block at 0. Slabs start at
    // the floor (y = 0) and panels at the north side (z = 0); orientations turn them into place
    // later.
    add("Half Slab", "Basic", box(0, 0, 0, 16, 8, 16));
    add("Quarter Slab", "Basic", box(0, 0, 0, 16, 4, 16));
    add("Wall Panel", "Basic", box(0, 0, 0, 16, 16, 4));
    add("Thin Panel", "Basic", box(0, 0, 0, 16, 16, 2));
    add("Center Post", "Basic", box(6, 0, 6, 10, 16, 10));
    add("Half Post", "Basic", box(4, 0, 4, 12, 16, 12));
    add("Beam", "Basic", box(0, 6, 6, 16, 10, 10));
    // Stairs are a bottom half slab plus an upper half over z 8 to 16, so the high side is toward
    // larger z. The two corner pieces add or trim a quarter of that upper half.
    add("Stairs", "Basic", u(box(0, 0, 0, 16, 8, 16), box(0, 8, 8, 16, 16, 16)));
    add("Inner Corner", "Basic",
        u(box(0, 0, 0, 16, 8, 16), box(0, 8, 8, 16, 16, 16), box(8, 8, 0, 16, 16, 8)));
    add("Outer Corner", "Basic", u(box(0, 0, 0, 16, 8, 16), box(8, 8, 8, 16, 16, 16)));
    // slope records the ramp in SLOPES before adding it. Ramp rises 16 pixels over a 16-pixel run,
    // Half Ramp 8 over 16.
    slope("Ramp", "Basic", 16, 16);
    slope("Half Ramp", "Basic", 8, 16);
    add("Roof Ridge", "Basic",
        u(box(0, 0, 0, 16, 4, 16), box(0, 4, 6, 16, 12, 10), box(0, 12, 0, 16, 16, 16)));
    add("Archway", "Basic",
        u(box(0, 0, 0, 16, 16, 3), box(0, 0, 13, 16, 16, 16), box(0, 12, 0, 16, 16, 16)));
    // window(3, 3, 3) gives 3-pixel posts and bars, 3 pixels deep.
    add("Window Frame", "Basic", window(3, 3, 3));

    // ----- Thickness and section variants -----
    for (int h : new int[] { 2, 3, 5, 6, 10, 12, 14 }) {
      add(h + "/16 Slab", "Slabs", box(0, 0, 0, 16, h, 16));
      add("Top " + h + "/16 Slab", "Slabs", box(0, 16 - h, 0, 16, 16, 16));
    }
    for (int d : new int[] { 1, 2, 3, 5, 6, 8, 10, 12 }) {
      add(d + "-Thick Wall", "Walls", box(0, 0, 0, 16, 16, d));
    }
    // Wall Corner adds a second wall of the same thickness along the west side. The T's stem
    // starts at x = 7, so for d = 2 it spans x 7 to 9.
    for (int d : new int[] { 2, 3, 4, 6 }) {
      add("Wall Corner " + d, "Walls", u(box(0, 0, 0, 16, 16, d), box(0, 0, 0, d, 16, 16)));
      add("Wall T " + d, "Walls", u(box(0, 0, 0, 16, 16, d), box(7, 0, 0, 7 + d, 16, 16)));
    }
    // Centred square sections use 8 - d / 2 to 8 + (d + 1) / 2 with integer division, which keeps
    // odd widths exact: d = 3 gives 7 to 10, and d = 4 gives 6 to 10.
    for (int d : new int[] { 2, 3, 4, 5, 6, 8, 10, 12, 14 }) {
      add(d + "-Wide Post", "Posts",
          box(8 - d / 2, 0, 8 - d / 2, 8 + (d + 1) / 2, 16, 8 + (d + 1) / 2));
    }
    // Corner posts sit in the north-west corner; half columns use the centred section cut off at y
    // 8.
    for (int d : new int[] { 2, 3, 4, 6 }) {
      add("Corner Post " + d, "Posts", box(0, 0, 0, d, 16, d));
      add("Half Column " + d, "Posts",
          box(8 - d / 2, 0, 8 - d / 2, 8 + (d + 1) / 2, 8, 8 + (d + 1) / 2));
    }
    // Beams run along x, with the same centred section formula applied to y and z.
    for (int d : new int[] { 2, 3, 4, 5, 6, 8, 10, 12 }) {
      add(d + "-Thick Beam", "Beams",
          box(0, 8 - d / 2, 8 - d / 2, 16, 8 + (d + 1) / 2, 8 + (d + 1) / 2));
    }
    // Beam T crosses a z-running beam over the x-running one at the same height. Beam Corner moves
    // both arms against the north and west edges, d pixels deep.
    for (int d : new int[] { 2, 3, 4, 6 }) {
      add("Beam T " + d, "Beams",
          u(box(0, 8 - d / 2, 8 - d / 2, 16, 8 + (d + 1) / 2, 8 + (d + 1) / 2),
              box(8 - d / 2, 8 - d / 2, 0, 8 + (d + 1) / 2, 8 + (d + 1) / 2, 16)));
      add("Beam Corner " + d, "Beams",
          u(box(0, 8 - d / 2, 0, 16, 8 + (d + 1) / 2, d),
              box(0, 8 - d / 2, 0, d, 8 + (d + 1) / 2, 16)));
    }
    // steps(n, narrow) splits the cell into n treads; the narrow form keeps only x 4 to 12.
    for (int n : new int[] { 2, 3, 4, 5, 6, 8 }) {
      add(n + "-Step Stair", "Stairs", steps(n, false));
      add(n + "-Step Narrow", "Stairs", steps(n, true));
    }
    // Roof slopes of height n over a full 16-pixel run or a half run of 8. Each one is a slope
    // entry, so it is drawn as a polygon.
    for (int n : new int[] { 4, 8, 12, 16 }) {
      slope("Slope " + n + "-High", "Roofs", n, 16);
      slope("Short Slope " + n, "Roofs", n, 8);
    }
    // Roof Cap puts n-deep bars at y 12 to 16 along both the north and the south edge.
    for (int n : new int[] { 2, 3, 4, 6, 8 }) {
      add("Roof Gable " + n, "Roofs", gable(n));
      add("Roof Cap " + n, "Roofs", u(box(0, 12, 0, 16, 16, n), box(0, 12, 16 - n, 16, 16, 16)));
    }
    // Four window and door entries per border width; the deep variants are 6 pixels instead of 2.
    for (int border : new int[] { 1, 2, 3, 4, 5 }) {
      add("Window " + border, "Windows", window(border, border, 2));
      add("Deep Window " + border, "Windows", window(border, border, 6));
      add("Open Door " + border, "Windows", door(border, 2));
      add("Deep Door " + border, "Windows", door(border, 6));
    }
    // Three fence variants per post width, with one, two or three rails.
    for (int post : new int[] { 2, 3, 4, 5 }) {
      add("Fence 1 Rail " + post, "Railings", fence(post, 1));
      add("Fence 2 Rails " + post, "Railings", fence(post, 2));
      add("Fence 3 Rails " + post, "Railings", fence(post, 3));
    }
    // Trim pieces reach d deep from the north face. L runs along the floor and up the west edge, U
    // frames the west, east and top sides, and Cross puts a centred bar each way.
    for (int d : new int[] { 2, 3, 4, 5, 6 }) {
      add("L Trim " + d, "Detail", u(box(0, 0, 0, 16, d, d), box(0, 0, 0, d, 16, d)));
      add("U Trim " + d, "Detail",
          u(box(0, 0, 0, d, 16, d), box(16 - d, 0, 0, 16, 16, d),
              box(0, 16 - d, 0, 16, 16, d)));
      add("Cross Trim " + d, "Detail",
          u(box(0, 8 - d / 2, 0, 16, 8 + (d + 1) / 2, d),
              box(8 - d / 2, 0, 0, 8 + (d + 1) / 2, 16, d)));
    }

    // ----- Slope catalog: many heights, runs and lateral positions -----
    for (int height : new int[] { 2, 4, 6, 8, 10, 12, 14, 16 }) {
      for (int run : new int[] { 4, 8, 12, 16 }) {
        wedge("Wedge Full H" + height + " L" + run, height, run, 0, 16);
        for (int width : new int[] { 4, 8, 12 }) {
          wedge("Wedge Left W" + width + " H" + height + " L" + run, height, run, 0, width);
          wedge("Wedge Right W" + width + " H" + height + " L" + run, height, run, 16 - width,
              width);
        }
      }
    }
    // Four corner profiles per height and plan length; the two booleans of cornerWedge select the
    // formula.
    for (int h : new int[] { 4, 6, 8, 10, 12, 16 }) {
      for (int length : new int[] { 8, 12, 16 }) {
        add("Wedge Outside Corner H" + h + " L" + length, "Wedge Corners",
            cornerWedge(h, length, false, false));
        add("Wedge Inside Corner H" + h + " L" + length, "Wedge Corners",
            cornerWedge(h, length, true, false));
        add("Wedge Tip Corner H" + h + " L" + length, "Wedge Corners",
            cornerWedge(h, length, false, true));
        add("Wedge Narrow Tip H" + h + " L" + length, "Wedge Corners",
            cornerWedge(h, length, true, true));
      }
    }
    // Seven heights times four kinds; the kind selects the height falloff in pyramid.
    for (int h : new int[] { 4, 6, 8, 10, 12, 14, 16 }) {
      add("Pyramid H" + h, "Pyramids", pyramid(h, 0));
      add("Pyramid Peak Half H" + h, "Pyramids", pyramid(h, 1));
      add("Pyramid Peak Corner H" + h, "Pyramids", pyramid(h, 2));
      add("Pyramid Inverted Cap H" + h, "Pyramids", pyramid(h, 3));
    }
    // Six round pieces per thickness. thick is the diameter for posts and beams, the ring width
    // for the hollow column, window and arch, and a radius trim for the corner.
    for (int thick : new int[] { 2, 3, 4, 5, 6, 8 }) {
      add("Round Post " + thick, "Round", roundPost(thick));
      add("Round Beam " + thick, "Round", roundBeam(thick));
      add("Hollow Round Column " + thick, "Round", hollowColumn(thick));
      add("Round Corner " + thick, "Round", roundCorner(thick));
      add("Circular Window " + thick, "Round", roundWindow(thick));
      add("Arch Quarter " + thick, "Round", quarterArch(thick));
    }
    // Catwalk decks are width wide from the west edge and thick high. The rail variants add
    // 2-pixel walls to full height on the west edge, at the east end of the deck, or on both.
    for (int thick : new int[] { 2, 3, 4, 6, 8 }) {
      for (int width : new int[] { 4, 8, 12, 16 }) {
        add("Catwalk W" + width + " T" + thick, "Catwalks", box(0, 0, 0, width, thick, 16));
        add("Catwalk Rail L W" + width + " T" + thick, "Catwalks",
            u(box(0, 0, 0, width, thick, 16), box(0, thick, 0, 2, 16, 16)));
        add("Catwalk Rail R W" + width + " T" + thick, "Catwalks",
            u(box(0, 0, 0, width, thick, 16), box(width - 2, thick, 0, width, 16, 16)));
        add("Catwalk Rail Both W" + width + " T" + thick, "Catwalks",
            u(box(0, 0, 0, width, thick, 16), box(0, thick, 0, 2, 16, 16),
                box(width - 2, thick, 0, width, 16, 16)));
      }
    }
    // Nine widths times three gable profiles; width becomes the depth along z.
    for (int width : new int[] { 2, 3, 4, 6, 8, 10, 12, 14, 16 }) {
      add("Gable Ridge W" + width, "Gables", gableWidth(width, false));
      add("Gable Valley W" + width, "Gables", gableWidth(width, true));
      add("Gable Quarter W" + width, "Gables", gableQuarter(width));
    }
    // Tapered wedges for six heights, three runs and two widths, each anchored left or right.
    for (int h : new int[] { 4, 6, 8, 10, 12, 16 }) {
      for (int run : new int[] { 8, 12, 16 }) {
        for (int width : new int[] { 4, 8 }) {
          add("Wedge Tip Left H" + h + " L" + run + " W" + width, "Wedge Tips",
              taperedWedge(h, run, width, false));
          add("Wedge Tip Right H" + h + " L" + run + " W" + width, "Wedge Tips",
              taperedWedge(h, run, width, true));
        }
      }
    }
    // Both battlement forms share a 9-pixel wall and a 5-wide merlon on the west. The second
    // merlon starts after the gap, so gap 4 leaves x 5 to 9 open. The merlon corner instead turns
    // a merlon along z at the west end.
    for (int width : new int[] { 2, 3, 4, 6 }) {
      for (int gap : new int[] { 3, 4, 5, 6 }) {
        add("Battlement Gap" + gap + " W" + width, "Battlements",
            u(box(0, 0, 0, 16, 9, width), box(0, 9, 0, 5, 16, width),
                box(5 + gap, 9, 0, 16, 16, width)));
        add("Merlon Corner Gap" + gap + " W" + width, "Battlements",
            u(box(0, 0, 0, 16, 9, width), box(0, 9, 0, 5, 16, width),
                box(0, 9, width, 5, 16, 16)));
      }
    }
    // Wall Brace is two posts with a bar across their tops, height high. Diagonal Brace is the
    // stepped diagonal from diagonalBrace.
    for (int thickness : new int[] { 2, 3, 4, 6 }) {
      for (int height : new int[] { 4, 8, 12, 16 }) {
        add("Wall Brace T" + thickness + " H" + height, "Bracing",
            u(box(0, 0, 0, thickness, height, thickness),
                box(16 - thickness, 0, 0, 16, height, thickness),
                box(0, height - thickness, 0, 16, height, thickness)));
        add("Diagonal Brace T" + thickness + " H" + height, "Bracing",
            diagonalBrace(thickness, height));
      }
    }
    // Ledge Rail puts a square post on the deck's north-west corner; Rail Strip stretches it into
    // a wall along the whole west edge.
    for (int thickness : new int[] { 2, 3, 4, 5 }) {
      for (int rail : new int[] { 2, 3, 4, 6 }) {
        add("Ledge Rail T" + thickness + " R" + rail, "Rail Edges",
            u(box(0, 0, 0, 16, thickness, 16), box(0, thickness, 0, rail, 16, rail)));
        add("Rail Strip T" + thickness + " R" + rail, "Rail Edges",
            u(box(0, 0, 0, 16, thickness, 16), box(0, thickness, 0, rail, 16, 16)));
      }
    }
    // 26 letter entries follow, then 10 digit entries, each a glyph bitmap; isGlyph finds them by
    // these two group names.
    for (char c = 'A'; c <= 'Z'; c++) {
      add("Letter " + c, "Letters", glyph(c));
    }
    for (char c = '0'; c <= '9'; c++) {
      add("Number " + c, "Numbers", glyph(c));
    }
    // The two booleans of stairCorner give inside and outside turns and the two blended transition
    // profiles.
    for (int steps : new int[] { 2, 3, 4, 5, 6, 8 }) {
      for (int width : new int[] { 4, 8, 12, 16 }) {
        add("Stair Inside Corner " + steps + " Step W" + width, "Stair Corners",
            stairCorner(steps, width, true, false));
        add("Stair Outside Corner " + steps + " Step W" + width, "Stair Corners",
            stairCorner(steps, width, false, false));
        add("Stair Left Transition " + steps + " Step W" + width, "Stair Corners",
            stairCorner(steps, width, true, true));
        add("Stair Right Transition " + steps + " Step W" + width, "Stair Corners",
            stairCorner(steps, width, false, true));
      }
    }
    // Doorways: 4 borders times 4 openings times 3 depths, each in an open form and a lintel form.
    for (int border : new int[] { 2, 3, 4, 5 }) {
      for (int opening : new int[] { 6, 8, 10, 12 }) {
        for (int depth : new int[] { 2, 4, 8 }) {
          add("Doorway Open " + opening + " B" + border + " D" + depth, "Doorways",
              doorOpening(opening, border, depth, false));
          add("Doorway Lintel " + opening + " B" + border + " D" + depth, "Doorways",
              doorOpening(opening, border, depth, true));
        }
      }
    }
    // Arch parts 0, 1 and 2 are the whole ring with pillars, only its x < 8 half, and only its x
    // >= 8 half.
    for (int radius : new int[] { 5, 6, 7, 8 }) {
      for (int border : new int[] { 2, 3, 4 }) {
        for (int depth : new int[] { 2, 4, 8 }) {
          add("Arch Ring R" + radius + " T" + border + " D" + depth, "Arch Segments",
              archSegment(radius, border, depth, 0));
          add("Arch Left R" + radius + " T" + border + " D" + depth, "Arch Segments",
              archSegment(radius, border, depth, 1));
          add("Arch Right R" + radius + " T" + border + " D" + depth, "Arch Segments",
              archSegment(radius, border, depth, 2));
        }
      }
    }
    // The last argument of crownTrim selects how the height span changes along z.
    for (int size : new int[] { 2, 3, 4, 6 }) {
      for (int depth : new int[] { 2, 4, 6, 8 }) {
        add("Crown Trim S" + size + " D" + depth, "Trim Profiles", crownTrim(size, depth, 0));
        add("Baseboard S" + size + " D" + depth, "Trim Profiles", crownTrim(size, depth, 1));
        add("Ledge Trim S" + size + " D" + depth, "Trim Profiles", crownTrim(size, depth, 2));
        add("Chamfer Edge S" + size + " D" + depth, "Trim Profiles", crownTrim(size, depth, 3));
      }
    }
    // The kind selects the cell-height formula in roofTransition.
    for (int h : new int[] { 4, 8, 12, 16 }) {
      for (int run : new int[] { 4, 8, 12, 16 }) {
        add("Roof Valley H" + h + " L" + run, "Roof Transitions", roofTransition(h, run, 0));
        add("Roof Hip H" + h + " L" + run, "Roof Transitions", roofTransition(h, run, 1));
        add("Roof Half Gable H" + h + " L" + run, "Roof Transitions", roofTransition(h, run, 2));
        add("Roof End Cap H" + h + " L" + run, "Roof Transitions", roofTransition(h, run, 3));
      }
    }
    // Pipe kinds 0 to 3 add a vertical branch of increasing extent and finally a crossing bar.
    for (int diameter : new int[] { 4, 6, 8, 10, 12 }) {
      add("Pipe Straight D" + diameter, "Pipes & Tubes", pipe(diameter, 0));
      add("Pipe Elbow D" + diameter, "Pipes & Tubes", pipe(diameter, 1));
      add("Pipe Tee D" + diameter, "Pipes & Tubes", pipe(diameter, 2));
      add("Pipe Cross D" + diameter, "Pipes & Tubes", pipe(diameter, 3));
    }
    // Platform Corner is two deck strips meeting in the north-west corner. The rail version adds
    // 2-pixel walls along the west and north edges.
    for (int thickness : new int[] { 2, 3, 4, 6, 8 }) {
      for (int width : new int[] { 4, 8, 12, 16 }) {
        add("Platform Corner W" + width + " T" + thickness, "Platforms",
            u(box(0, 0, 0, width, thickness, 16), box(0, 0, 0, 16, thickness, width)));
        add("Platform Rail Corner W" + width + " T" + thickness, "Platforms",
            u(box(0, 0, 0, width, thickness, 16), box(0, 0, 0, 16, thickness, width),
                box(0, thickness, 0, 2, 16, 16), box(0, thickness, 0, 16, 16, 2)));
      }
    }
    // The kind selects which columns curvedCorner keeps relative to the radius.
    for (int radius : new int[] { 4, 6, 8, 12 }) {
      for (int thickness : new int[] { 2, 3, 4, 6 }) {
        add("Curved Outer Corner R" + radius + " T" + thickness, "Curved Corners",
            curvedCorner(radius, thickness, 0));
        add("Curved Inner Corner R" + radius + " T" + thickness, "Curved Corners",
            curvedCorner(radius, thickness, 1));
        add("Curved Edge R" + radius + " T" + thickness, "Curved Corners",
            curvedCorner(radius, thickness, 2));
      }
    }
    // From here on every entry is deferred. Each lambda captures the loop values and runs only
    // when shape first asks for that id. These entries go through addDeferred, not slope or wedge,
    // so they get no SLOPES entry and render as boxes.
    for (int height : new int[] { 4, 8, 12, 16 }) {
      for (int run : new int[] { 4, 8, 12, 16 }) {
        addDeferred("Roof Corner Valley H" + height + " L" + run, "Roof Transitions",
            () -> architecturalRoof(height, run, 0));
        addDeferred("Roof Corner Hip H" + height + " L" + run, "Roof Transitions",
            () -> architecturalRoof(height, run, 1));
        addDeferred("Roof Corner End H" + height + " L" + run, "Roof Transitions",
            () -> architecturalRoof(height, run, 2));
        addDeferred("Roof Corner Saddle H" + height + " L" + run, "Roof Transitions",
            () -> architecturalRoof(height, run, 3));
        addDeferred("Roof Eave Straight H" + height + " L" + run, "Roofs",
            () -> roofEave(height, run, 0));
        addDeferred("Roof Eave Inside H" + height + " L" + run, "Roofs",
            () -> roofEave(height, run, 1));
        addDeferred("Roof Eave Outside H" + height + " L" + run, "Roofs",
            () -> roofEave(height, run, 2));
        addDeferred("Roof Eave Drip H" + height + " L" + run, "Roofs",
            () -> roofEave(height, run, 3));
      }
    }
    // Wall caps for four thicknesses and four insets; see wallCap for the four forms.
    for (int thickness : new int[] { 2, 4, 6, 8 }) {
      for (int inset : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Wall Flat Cap T" + thickness + " I" + inset, "Walls",
            () -> wallCap(thickness, inset, 0));
        addDeferred("Wall Peaked Cap T" + thickness + " I" + inset, "Walls",
            () -> wallCap(thickness, inset, 1));
        addDeferred("Wall End Cap T" + thickness + " I" + inset, "Walls",
            () -> wallCap(thickness, inset, 2));
        addDeferred("Wall Corner Cap T" + thickness + " I" + inset, "Walls",
            () -> wallCap(thickness, inset, 3));
      }
    }
    // Column bases and capitals at four shaft widths and four heights.
    for (int width : new int[] { 4, 6, 8, 10 }) {
      for (int height : new int[] { 2, 4, 6, 8 }) {
        addDeferred("Column Base Square W" + width + " H" + height, "Posts",
            () -> pillarDetail(width, height, 0));
        addDeferred("Column Base Beveled W" + width + " H" + height, "Posts",
            () -> pillarDetail(width, height, 1));
        addDeferred("Column Capital Square W" + width + " H" + height, "Posts",
            () -> pillarDetail(width, height, 2));
        addDeferred("Column Capital Bracket W" + width + " H" + height, "Posts",
            () -> pillarDetail(width, height, 3));
      }
    }
    // Railing pieces for four post sizes and four rail heights.
    for (int post : new int[] { 2, 3, 4, 5 }) {
      for (int rail : new int[] { 4, 6, 8, 10 }) {
        addDeferred("Railing Corner L P" + post + " R" + rail, "Railings",
            () -> railDetail(post, rail, 0));
        addDeferred("Railing Corner T P" + post + " R" + rail, "Railings",
            () -> railDetail(post, rail, 1));
        addDeferred("Railing Cross P" + post + " R" + rail, "Railings",
            () -> railDetail(post, rail, 2));
        addDeferred("Railing Baluster P" + post + " R" + rail, "Railings",
            () -> railDetail(post, rail, 3));
      }
    }
    // Window details built on a border-wide frame; see windowDetail.
    for (int border : new int[] { 2, 3, 4, 5 }) {
      for (int depth : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Window Transom B" + border + " D" + depth, "Windows",
            () -> windowDetail(border, depth, 0));
        addDeferred("Window Mullion B" + border + " D" + depth, "Windows",
            () -> windowDetail(border, depth, 1));
        addDeferred("Window Sill B" + border + " D" + depth, "Windows",
            () -> windowDetail(border, depth, 2));
        addDeferred("Window Hood B" + border + " D" + depth, "Windows",
            () -> windowDetail(border, depth, 3));
      }
    }
    // Balcony pieces for four deck widths and four thicknesses.
    for (int width : new int[] { 4, 8, 12, 16 }) {
      for (int thickness : new int[] { 2, 3, 4, 6 }) {
        addDeferred("Balcony Cantilever W" + width + " T" + thickness, "Platforms",
            () -> balconyDetail(width, thickness, 0));
        addDeferred("Balcony L Corner W" + width + " T" + thickness, "Platforms",
            () -> balconyDetail(width, thickness, 1));
        addDeferred("Balcony Deck Edge W" + width + " T" + thickness, "Platforms",
            () -> balconyDetail(width, thickness, 2));
        addDeferred("Balcony Corbel W" + width + " T" + thickness, "Platforms",
            () -> balconyDetail(width, thickness, 3));
      }
    }
    // Truss braces, including the thickness 1 that the other catalogs do not use.
    for (int thickness : new int[] { 1, 2, 3, 4 }) {
      for (int height : new int[] { 6, 8, 12, 16 }) {
        addDeferred("Truss Rising Brace T" + thickness + " H" + height, "Bracing",
            () -> trussDetail(thickness, height, 0));
        addDeferred("Truss Falling Brace T" + thickness + " H" + height, "Bracing",
            () -> trussDetail(thickness, height, 1));
        addDeferred("Truss Chevron Brace T" + thickness + " H" + height, "Bracing",
            () -> trussDetail(thickness, height, 2));
        addDeferred("Truss X Brace T" + thickness + " H" + height, "Bracing",
            () -> trussDetail(thickness, height, 3));
      }
    }
    for (int radius : new int[] { 5, 6, 7, 8 }) {
      for (int thickness : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Arch Keystone R" + radius + " T" + thickness, "Arch Segments",
            () -> archDetail(radius, thickness, 0));
        addDeferred("Arch Left Springer R" + radius + " T" + thickness, "Arch Segments",
            () -> archDetail(radius, thickness, 1));
        addDeferred("Arch Right Springer R" + radius + " T" + thickness, "Arch Segments",
            () -> archDetail(radius, thickness, 2));
        addDeferred("Arch Spandrel R" + radius + " T" + thickness, "Arch Segments",
            () -> archDetail(radius, thickness, 3));
      }
    }
    for (int opening : new int[] { 6, 8, 10, 12 }) {
      for (int depth : new int[] { 2, 4, 6, 8 }) {
        addDeferred("Door Threshold O" + opening + " D" + depth, "Doorways",
            () -> doorDetail(opening, depth, 0));
        addDeferred("Door Frame Left O" + opening + " D" + depth, "Doorways",
            () -> doorDetail(opening, depth, 1));
        addDeferred("Door Frame Right O" + opening + " D" + depth, "Doorways",
            () -> doorDetail(opening, depth, 2));
        addDeferred("Door Frame Complete O" + opening + " D" + depth, "Doorways",
            () -> doorDetail(opening, depth, 3));
      }
    }
    for (int count : new int[] { 2, 3, 4, 5 }) {
      for (int width : new int[] { 4, 6, 8, 12 }) {
        addDeferred("Stair Landing Left " + count + " Step W" + width, "Stair Corners",
            () -> stairLanding(count, width, 0));
        addDeferred("Stair Landing Right " + count + " Step W" + width, "Stair Corners",
            () -> stairLanding(count, width, 1));
        addDeferred("Stair Landing Platform " + count + " Step W" + width, "Stair Corners",
            () -> stairLanding(count, width, 2));
        addDeferred("Stair Landing Turn " + count + " Step W" + width, "Stair Corners",
            () -> stairLanding(count, width, 3));
      }
    }
    for (int opening : new int[] { 6, 8, 10, 12 }) {
      for (int thickness : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Tunnel Straight O" + opening + " T" + thickness, "Round",
            () -> tunnelDetail(opening, thickness, 0));
        addDeferred("Tunnel Left Corner O" + opening + " T" + thickness, "Round",
            () -> tunnelDetail(opening, thickness, 1));
        addDeferred("Tunnel Right Corner O" + opening + " T" + thickness, "Round",
            () -> tunnelDetail(opening, thickness, 2));
        addDeferred("Tunnel End Collar O" + opening + " T" + thickness, "Round",
            () -> tunnelDetail(opening, thickness, 3));
      }
    }
    for (int opening : new int[] { 6, 8, 10, 12 }) {
      for (int rise : new int[] { 4, 6, 8, 10 }) {
        addDeferred("Dormer Gable O" + opening + " H" + rise, "Roofs",
            () -> dormer(opening, rise, 0));
        addDeferred("Dormer Shed O" + opening + " H" + rise, "Roofs",
            () -> dormer(opening, rise, 1));
        addDeferred("Dormer Left Cheek O" + opening + " H" + rise, "Roofs",
            () -> dormer(opening, rise, 2));
        addDeferred("Dormer Right Cheek O" + opening + " H" + rise, "Roofs",
            () -> dormer(opening, rise, 3));
      }
    }
    for (int size : new int[] { 10, 12, 14, 16 }) {
      for (int lining : new int[] { 1, 2, 3, 4 }) {
        addDeferred("Chimney Shaft S" + size + " T" + lining, "Posts",
            () -> chimney(size, lining, 0));
        addDeferred("Chimney Crown S" + size + " T" + lining, "Posts",
            () -> chimney(size, lining, 1));
        addDeferred("Chimney Side Flue S" + size + " T" + lining, "Posts",
            () -> chimney(size, lining, 2));
        addDeferred("Chimney Base Plinth S" + size + " T" + lining, "Posts",
            () -> chimney(size, lining, 3));
      }
    }
    for (int span : new int[] { 6, 8, 10, 12 }) {
      for (int depth : new int[] { 2, 4, 6, 8 }) {
        addDeferred("Lancet Pointed Arch S" + span + " D" + depth, "Arch Segments",
            () -> profileArch(span, depth, 0));
        addDeferred("Horseshoe Arch S" + span + " D" + depth, "Arch Segments",
            () -> profileArch(span, depth, 1));
        addDeferred("Segmental Arch S" + span + " D" + depth, "Arch Segments",
            () -> profileArch(span, depth, 2));
        addDeferred("Tudor Arch S" + span + " D" + depth, "Arch Segments",
            () -> profileArch(span, depth, 3));
      }
    }
    for (int opening : new int[] { 6, 8, 10, 12 }) {
      for (int depth : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Window Paired Lancets O" + opening + " D" + depth, "Windows",
            () -> tracery(opening, depth, 0));
        addDeferred("Window Rose Tracery O" + opening + " D" + depth, "Windows",
            () -> tracery(opening, depth, 1));
        addDeferred("Window Quatrefoil O" + opening + " D" + depth, "Windows",
            () -> tracery(opening, depth, 2));
        addDeferred("Window Diamond Lattice O" + opening + " D" + depth, "Windows",
            () -> tracery(opening, depth, 3));
      }
    }
    for (int thickness : new int[] { 2, 3, 4, 5 }) {
      for (int reach : new int[] { 6, 8, 10, 12 }) {
        addDeferred("Buttress Stepped T" + thickness + " R" + reach, "Bracing",
            () -> buttress(thickness, reach, 0));
        addDeferred("Buttress Flying T" + thickness + " R" + reach, "Bracing",
            () -> buttress(thickness, reach, 1));
        addDeferred("Buttress Double T" + thickness + " R" + reach, "Bracing",
            () -> buttress(thickness, reach, 2));
        addDeferred("Buttress Corbel T" + thickness + " R" + reach, "Bracing",
            () -> buttress(thickness, reach, 3));
      }
    }
    for (int diameter : new int[] { 2, 3, 4, 5 }) {
      for (int run : new int[] { 6, 8, 10, 12 }) {
        addDeferred("Roof Gutter Straight D" + diameter + " L" + run, "Pipes & Tubes",
            () -> gutter(diameter, run, 0));
        addDeferred("Roof Gutter Corner D" + diameter + " L" + run, "Pipes & Tubes",
            () -> gutter(diameter, run, 1));
        addDeferred("Roof Gutter Downspout D" + diameter + " L" + run, "Pipes & Tubes",
            () -> gutter(diameter, run, 2));
        addDeferred("Roof Gutter End Cap D" + diameter + " L" + run, "Pipes & Tubes",
            () -> gutter(diameter, run, 3));
      }
    }
    for (int rise : new int[] { 4, 6, 8, 10 }) {
      for (int walkway : new int[] { 6, 8, 10, 12 }) {
        addDeferred("Bridge Arch Deck H" + rise + " W" + walkway, "Platforms",
            () -> bridge(rise, walkway, 0));
        addDeferred("Bridge Left Parapet H" + rise + " W" + walkway, "Platforms",
            () -> bridge(rise, walkway, 1));
        addDeferred("Bridge Right Parapet H" + rise + " W" + walkway, "Platforms",
            () -> bridge(rise, walkway, 2));
        addDeferred("Bridge Understructure H" + rise + " W" + walkway, "Platforms",
            () -> bridge(rise, walkway, 3));
      }
    }
    for (int radius : new int[] { 6, 8, 10, 12 }) {
      for (int thickness : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Quarter Curved Wall Outside R" + radius + " T" + thickness,
            "Curved Corners", () -> curvedWall(radius, thickness, 0));
        addDeferred("Quarter Curved Wall Low R" + radius + " T" + thickness,
            "Curved Corners", () -> curvedWall(radius, thickness, 1));
        addDeferred("Quarter Curved Wall Right R" + radius + " T" + thickness,
            "Curved Corners", () -> curvedWall(radius, thickness, 2));
        addDeferred("Quarter Curved Wall Left R" + radius + " T" + thickness,
            "Curved Corners", () -> curvedWall(radius, thickness, 3));
      }
    }
    for (int rise : new int[] { 4, 6, 8, 10 }) {
      for (int width : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Slope Edge Left H" + rise + " W" + width, "Trim Profiles",
            () -> slopeEdge(rise, width, 0));
        addDeferred("Slope Edge Right H" + rise + " W" + width, "Trim Profiles",
            () -> slopeEdge(rise, width, 1));
        addDeferred("Slope Edge Inside H" + rise + " W" + width, "Trim Profiles",
            () -> slopeEdge(rise, width, 2));
        addDeferred("Slope Ridge Cap H" + rise + " W" + width, "Trim Profiles",
            () -> slopeEdge(rise, width, 3));
      }
    }
    for (int steps : new int[] { 2, 3, 4, 5 }) {
      for (int thickness : new int[] { 2, 3, 4, 5 }) {
        addDeferred("Stair Handrail Left S" + steps + " T" + thickness, "Stair Corners",
            () -> stairRail(steps, thickness, 0));
        addDeferred("Stair Handrail Right S" + steps + " T" + thickness, "Stair Corners",
            () -> stairRail(steps, thickness, 1));
        addDeferred("Stair Handrail Both S" + steps + " T" + thickness, "Stair Corners",
            () -> stairRail(steps, thickness, 2));
        addDeferred("Stair Handrail Newel S" + steps + " T" + thickness, "Stair Corners",
            () -> stairRail(steps, thickness, 3));
      }
    }
    // Assigned last, after every add, so it equals the number of entries; valid, find and the id
    // loops depend on it.
    COUNT = LABELS.size();
  }

  /**
   * A 5x7 bitmap glyph on the south face: each run of set pixels in a row becomes
   * one box, mirrored in x.
   */
  private static VoxelShape glyph(char ch) {
    // Rows are indexed top to bottom: row r covers y from 13 - 2r to 15 - 2r, so row 0 sits at y
    // 13 to 15 and row 6 at y 1 to 3.
    String[] rows = glyphRows(ch);
    VoxelShape result = Shapes.empty();
    for (int row = 0; row < 7; row++) {
      String pattern = rows[row];
      // Scans each row, skipping '0' cells and gathering each run of '1' cells into one
      // 2-pixel-high box.
      int col = 0;
      while (col < 5) {
        if (pattern.charAt(col) == '0') {
          col++;
          continue;
        }
        int begin = col;
        for (; col < 5 && pattern.charAt(col) == '1'; col++) {
        }
        // Column c covers x from 11 - 2c to 13 - 2c, so the first column lies toward the east.
        // Worked run: row 01110 gives begin 1 and col 4 after the scan, a box from x 5 to 11.
        // Every box spans z 13 to 16, flush with the south face.
        result = Shapes.or(result, box(13 - col * 2, 13 - row * 2, 13, 13 - begin * 2, 15 - row * 2, 16));
      }
    }
    // optimize merges the many small boxes produced by the unions.
    return result.optimize();
  }

  /**
   * Each bitmap is seven space-separated rows of five characters, '0' or '1'. glyph reads exactly
   * 7 rows and 5 columns, so every entry must keep that layout.
   */
  private static String[] glyphRows(char ch) {
    String rows = switch (ch) {
      case '0' -> "01110 10001 10011 10101 11001 10001 01110";
      case '1' -> "00100 01100 00100 00100 00100 00100 01110";
      case '2' -> "01110 10001 00001 00010 00100 01000 11111";
      case '3' -> "11110 00001 00001 01110 00001 00001 11110";
      case '4' -> "00010 00110 01010 10010 11111 00010 00010";
      case '5' -> "11111 10000 10000 11110 00001 00001 11110";
      case '6' -> "01111 10000 10000 11110 10001 10001 01110";
      case '7' -> "11111 00001 00010 00100 01000 01000 01000";
      case '8' -> "01110 10001 10001 01110 10001 10001 01110";
      case '9' -> "01110 10001 10001 01111 00001 00001 11110";
      case 'A' -> "01110 10001 10001 11111 10001 10001 10001";
      case 'B' -> "11110 10001 10001 11110 10001 10001 11110";
      case 'C' -> "01111 10000 10000 10000 10000 10000 01111";
      case 'D' -> "11110 10001 10001 10001 10001 10001 11110";
      case 'E' -> "11111 10000 10000 11110 10000 10000 11111";
      case 'F' -> "11111 10000 10000 11110 10000 10000 10000";
      case 'G' -> "01111 10000 10000 10111 10001 10001 01111";
      case 'H' -> "10001 10001 10001 11111 10001 10001 10001";
      case 'I' -> "11111 00100 00100 00100 00100 00100 11111";
      case 'J' -> "00111 00010 00010 00010 10010 10010 01100";
      case 'K' -> "10001 10010 10100 11000 10100 10010 10001";
      case 'L' -> "10000 10000 10000 10000 10000 10000 11111";
      case 'M' -> "10001 11011 10101 10101 10001 10001 10001";
      case 'N' -> "10001 11001 10101 10011 10001 10001 10001";
      case 'O' -> "01110 10001 10001 10001 10001 10001 01110";
      case 'P' -> "11110 10001 10001 11110 10000 10000 10000";
      case 'Q' -> "01110 10001 10001 10001 10101 10010 01101";
      case 'R' -> "11110 10001 10001 11110 10100 10010 10001";
      case 'S' -> "01111 10000 10000 01110 00001 00001 11110";
      case 'T' -> "11111 00100 00100 00100 00100 00100 00100";
      case 'U' -> "10001 10001 10001 10001 10001 10001 01110";
      case 'V' -> "10001 10001 10001 10001 10001 01010 00100";
      case 'W' -> "10001 10001 10001 10101 10101 10101 01010";
      case 'X' -> "10001 10001 01010 00100 01010 10001 10001";
      case 'Y' -> "10001 10001 01010 00100 00100 00100 00100";
      case 'Z' -> "11111 00001 00010 00100 01000 10000 11111";
      // A character without a case gets a bitmap with no set cells, and glyph then returns an
      // empty shape.
      default -> "00000 00000 00000 00000 00000 00000 00000";
    };
    return rows.split(" ");
  }

  /** Wedge that grows in height and width along z, anchored on the left or right edge. */
  private static VoxelShape taperedWedge(int height, int run, int width, boolean right) {
    VoxelShape result = Shapes.empty();
    // Works in 2-pixel slices along z. Each slice takes the height and width reached at its far
    // end, scaled by end / run and kept at least 1. Example with height 8, run 8, width 4: the
    // first slice (end 2) is 2 high and 1 wide, and the last (end 8) is 8 high and 4 wide.
    for (int z = 0; z < run; z += 2) {
      int end = Math.min(run, z + 2);
      int high = Math.max(1, Math.round(height * ((float) end / run)));
      int spread = Math.max(1, Math.round(width * ((float) end / run)));
      // Right-anchored slices grow from the east edge toward the west.
      int start = right ? 16 - spread : 0;
      result = Shapes.or(result, box(start, 0, z, start + spread, high, end));
    }
    return result;
  }

  private static VoxelShape diagonalBrace(int thickness, int height) {
    VoxelShape result = Shapes.empty();
    // 2-pixel columns along x whose bottom rises linearly from 0 toward height - thickness,
    // clamped to that range; each piece is thickness high and thickness deep. Example with
    // thickness 2 and height 8: at x = 14 the bottom is round(14 * 6 / 16) = 5, so the piece spans
    // y 5 to 7.
    for (int x = 0; x < 16; x += 2) {
      int y = Math.max(0, Math.min(height - thickness, Math.round(x * (height - thickness) / 16f)));
      result = Shapes.or(result, box(x, y, 0, Math.min(16, x + 2), Math.min(16, y + thickness), thickness));
    }
    return result;
  }

  /**
   * Appends one entry to all three parallel lists and stores the optimized shape; the new id is
   * the list size before the call.
   */
  private static void add(String name, String group, VoxelShape s) {
    LABELS.add(name);
    GROUPS.add(group);
    GEOMETRY.add(s.optimize());
  }

  /**
   * Registers an entry whose shape is built later. GEOMETRY gets an empty placeholder so the lists
   * stay aligned, and the supplier is filed under the new id. Code that needs the real shape must
   * go through shape, which checks DEFERRED first.
   */
  private static void addDeferred(String name, String group, Supplier<VoxelShape> factory) {
    int id = LABELS.size();
    LABELS.add(name);
    GROUPS.add(group);
    GEOMETRY.add(Shapes.empty());
    DEFERRED.put(id, factory);
  }

  /**
   * A full-width ramp. The collision is a stepped shape; rendering draws the
   * sloped polygon.
   */
  private static void slope(String name, String group, int height, int run) {
    // SLOPES must be written before add, while LABELS.size() is still the id this entry is about
    // to get. For Ramp that id is 11, and the stored values are 1.0 and 1.0.
    SLOPES.put(LABELS.size(), new float[] { height / 16f, run / 16f });
    add(name, group, ramp(height, run));
  }

  /**
   * A ramp that takes up only part of the cell's width. The collision is a
   * stepped strip of boxes; rendering draws the sloped polygon.
   */
  private static void wedge(String name, int h, int run, int x, int width) {
    // Stores the x start and end in block units: a left strip of width 4 gets 0 and 0.25, and a
    // right one gets 0.75 and 1.
    SLOPES.put(LABELS.size(), new float[] { h / 16f, run / 16f, x / 16f, (x + width) / 16f });
    add(name, "Wedges", rampStrip(h, run, x, width));
  }

  /** Stepped strip bounded to the same slanted surface as the chosen slope polygon. */
  private static VoxelShape rampStrip(int height, int length, int startX, int width) {
    VoxelShape s = Shapes.empty();
    // One 1-pixel slice per z, topped at (z + 1) * height / length, rounded and at least 1.
    // Example with height 8 and length 16: the first slice is 1 high because 0.5 rounds up, and
    // the last is 8.
    for (int z = 0; z < length; z++) {
      int top = Math.max(1, Math.round(((z + 1) * height) / (float) length));
      s = Shapes.or(s, box(startX, 0, z, startX + width, top, z + 1));
    }
    return s;
  }

  /**
   * Wedge corner on a 4-pixel plan grid; the height of each cell follows the
   * inside, outside or tip profile.
   */
  private static VoxelShape cornerWedge(int h, int length, boolean inside, boolean tip) {
    VoxelShape shape = Shapes.empty();
    for (int x = 0; x < 16; x += 4) {
      // 4-pixel cells across x and up to length along z. The last z cell is cut at length, and zf
      // uses that cut edge.
      for (int z = 0; z < length; z += 4) {
        float xf = (x + 4) / 16f;
        float zf = Math.min(length, z + 4) / (float) length;
        // The fraction of h for a cell uses its far edges xf and zf. Outside takes min(1, xf +
        // zf), inside the larger of the two, tip their product and narrow tip the smaller. Example
        // with h 8, length 8, first outside cell: xf 0.25 and zf 0.5 give fraction 0.75 and height
        // 6.
        float fraction = tip
            ? (inside ? Math.min(xf, zf) : (xf * zf))
            : (inside ? Math.max(xf, zf) : Math.min(1f, xf + zf));
        // Heights are clamped to 1 .. h so that no cell disappears.
        int y = Math.max(1, Math.min(h, Math.round(fraction * h)));
        shape = Shapes.or(shape, box(x, 0, z, x + 4, y, Math.min(length, z + 4)));
      }
    }
    return shape;
  }

  private static VoxelShape pyramid(int h, int kind) {
    VoxelShape result = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int z = 0; z < 16; z += 2) {
        // dx and dz are the distances of the 2-pixel cell centre from the middle, scaled so that
        // outermost cells get 7/8 and central ones 1/8.
        float dx = Math.abs((x + 1) - 8) / 8f;
        float dz = Math.abs((z + 1) - 8) / 8f;
        // Kind 1 falls off only along x, kind 3 rises toward the edges, and the others fall off
        // with the larger of dx and dz. Example with h 8 and kind 0: a central cell gets round(8 *
        // 7/8) = 7, and an outer corner cell gets 1.
        float factor = kind == 1 ? (1f - dx)
            : kind == 2 ? 1f - Math.max(dx, dz)
            : kind == 3 ? Math.max(dx, dz) : (1f - Math.max(dx, dz));
        int y = Math.max(1, Math.min(h, Math.round(h * factor)));
        result = Shapes.or(result, box(x, 0, z, x + 2, y, z + 2));
      }
    }
    return result;
  }

  private static VoxelShape roundPost(int diameter) {
    VoxelShape s = Shapes.empty();
    double radius = diameter / 2.0;
    for (int x = 0; x < 16; x++) {
      for (int z = 0; z < 16; z++) {
        // Keeps each 1-pixel column whose centre lies within radius of the cell centre (8, 8).
        // Diameter 2 keeps the four centre columns, whose centres are about 0.71 away.
        if (Math.hypot(x + .5 - 8, z + .5 - 8) <= radius) {
          s = Shapes.or(s, box(x, 0, z, x + 1, 16, z + 1));
        }
      }
    }
    return s;
  }

  private static VoxelShape roundBeam(int diameter) {
    // Reuses the post and turns it with RotationWand orientation 1 rather than building a second
    // grid.
    return RotationWand.rotateShape(roundPost(diameter), 1);
  }

  private static VoxelShape hollowColumn(int thickness) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      for (int z = 0; z < 16; z++) {
        double d = Math.hypot(x + .5 - 8, z + .5 - 8);
        // Keeps the ring between radius 7.5 - thickness and 7.5 around (8, 8); max(0, ...) stops
        // the inner bound from going negative.
        if (d <= 7.5 && d >= Math.max(0, 7.5 - thickness)) {
          s = Shapes.or(s, box(x, 0, z, x + 1, 16, z + 1));
        }
      }
    }
    return s;
  }

  private static VoxelShape roundCorner(int thickness) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      for (int z = 0; z < 16; z++) {
        // A quarter disc centred on the north-west corner (0, 0) with radius 16 - thickness / 4,
        // so thickness 4 gives 15 and cuts off only the far corner.
        if (Math.hypot(x + .5, z + .5) <= 16 - thickness / 4f) {
          s = Shapes.or(s, box(x, 0, z, x + 1, 16, z + 1));
        }
      }
    }
    return s;
  }

  private static VoxelShape roundWindow(int thickness) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      for (int y = 0; y < 16; y++) {
        // Uses the same ring test as hollowColumn, but in the x-y plane, one box per pixel, 3
        // pixels deep from the north face.
        double d = Math.hypot(x + .5 - 8, y + .5 - 8);
        if (d >= Math.max(0, 7.5 - thickness) && d <= 7.5) {
          s = Shapes.or(s, box(x, y, 0, x + 1, y + 1, 3));
        }
      }
    }
    return s;
  }

  private static VoxelShape quarterArch(int thickness) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      for (int y = 0; y < 16; y++) {
        // A ring of width thickness just inside radius 16 around the bottom-west corner, in the
        // x-y plane and 4 pixels deep.
        double d = Math.hypot(x + .5, y + .5);
        if (d <= 16 && d >= 16 - thickness) {
          s = Shapes.or(s, box(x, y, 0, x + 1, y + 1, 4));
        }
      }
    }
    return s;
  }

  private static VoxelShape gableWidth(int width, boolean inverted) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      // Height rises from 1 at x = 0 to 15 at x = 7 and 8, then falls back to 1 at x = 15.
      // inverted flips it to 17 - h, which gives 16 at the edges and 2 in the middle.
      int h = Math.max(1, 16 - Math.abs((x * 2) - 15));
      if (inverted) {
        h = 17 - h;
      }
      s = Shapes.or(s, box(x, 0, 0, x + 1, h, width));
    }
    return s;
  }

  private static VoxelShape gableQuarter(int width) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      // One descending side: 16 at x = 0 down to 1 at x = 15.
      int h = Math.max(1, 16 - x);
      s = Shapes.or(s, box(x, 0, 0, x + 1, h, width));
    }
    return s;
  }

  /** Stair profile, including inside and outside turns, at twice the wedge precision. */
  private static VoxelShape stairCorner(int count, int width, boolean inside, boolean transition) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int z = 0; z < 16; z += 2) {
        // ax and az are the far edges of the 2-pixel cell. Inside turns use the larger and outside
        // turns the smaller. Transitions blend them: inside averages them, outside takes their sum
        // minus 0.5.
        float ax = (x + 2) / 16f;
        float az = (z + 2) / 16f;
        float fraction = inside ? Math.max(ax, az) : Math.min(ax, az);
        if (transition) {
          fraction = inside ? Math.min(1f, (ax + az) / 2f) : Math.max(0f, ((ax + az) - .5f));
        }
        // Snaps the fraction up to whole steps; the cast applies to the ceiling before the integer
        // * 16 / count. Example with count 4 and fraction 0.375: ceil(1.5) = 2 steps, and 2 * 16 /
        // 4 = 8 pixels. The 0.001 floor gives even a zero fraction one step.
        int h = (int) Math.ceil(Math.max(.001, fraction) * count) * 16 / count;
        // Keeps only cells within width of the high edges (inside) or of the low edges (outside);
        // width 16 keeps every cell.
        boolean within = inside ? (x >= 16 - width || z >= 16 - width) : (x < width || z < width);
        if (within) {
          s = Shapes.or(s, box(x, 0, z, x + 2, Math.max(1, Math.min(16, h)), z + 2));
        }
      }
    }
    return s;
  }

  private static VoxelShape doorOpening(int opening, int border, int depth, boolean lintel) {
    // The opening is centred by halving the rest of the width: opening 6 gives left 5 and a right
    // jamb from x 11. The lintel form keeps only the top bar and side pieces from y 10 up, so the
    // jambs are open below.
    int left = (16 - opening) / 2;
    return lintel
        ? u(box(0, 16 - border, 0, 16, 16, depth), box(0, 10, 0, left, 16, depth),
            box(left + opening, 10, 0, 16, 16, depth))
        : u(box(0, 0, 0, left, 16, depth), box(left + opening, 0, 0, 16, 16, depth),
            box(0, 16 - border, 0, 16, 16, depth));
  }

  private static VoxelShape archSegment(int radius, int thickness, int depth, int part) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int y = 0; y < 16; y += 2) {
        // Distances run from cell centres to (8, 7), and the ring uses only cells with y >= 7, the
        // upper half.
        float dx = (x + 1) - 8;
        float dy = (y + 1) - 7;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        boolean ring = dist <= radius && dist >= Math.max(0, radius - thickness) && y >= 7;
        // Pillars below y 8 fill cells whose centres lie at or beyond the ring's inner edge.
        // Example with radius 6 and thickness 2: x + 1 <= 4 or x + 1 >= 12, so x = 0 and 2 on the
        // west and 12 and 14 on the east.
        boolean pillars = ((x + 1) <= 8 - radius + thickness || (x + 1) >= 8 + radius - thickness)
            && y < 8;
        // part 0 keeps both sides, part 1 only the x < 8 half and part 2 only the x >= 8 half.
        if ((ring || pillars) && (part == 0 || (part == 1 ? x < 8 : x >= 8))) {
          s = Shapes.or(s, box(x, y, 0, x + 2, y + 2, depth));
        }
      }
    }
    return s;
  }

  private static VoxelShape crownTrim(int size, int depth, int kind) {
    VoxelShape s = Shapes.empty();
    for (int z = 0; z < depth; z++) {
      // Each 1-pixel z slice gets a height span. Kind 0 widens from size by z * size / depth, kind
      // 1 stays constant, kind 2 widens one pixel per slice, and kind 3 shrinks one pixel every
      // two slices, never below 1. Example with kind 0, size 4, depth 4: spans 4, 5, 6, 7.
      int span = kind == 0 ? Math.min(16, size + z * size / Math.max(1, depth))
          : kind == 1 ? size : kind == 2 ? Math.min(16, size + z) : Math.max(1, size - z / 2);
      // Every kind but 1 hangs from the top at y 16 - span; kind 1 sits on the floor.
      int y0 = kind == 1 ? 0 : 16 - span;
      s = Shapes.or(s, box(0, y0, z, 16, Math.min(16, y0 + span), z + 1));
    }
    return s;
  }

  private static VoxelShape roofTransition(int height, int run, int kind) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int z = 0; z < run; z += 2) {
        float fx = (x + 2) / 16f;
        float fz = Math.min(run, z + 2) / (float) run;
        // The cell fraction uses its far edges fx and fz. Kind 0 takes the smaller and kind 1 the
        // larger. Kind 2 is a triangle across x that peaks mid-width, scaled by fz. Kind 3 falls
        // toward the east as (1 - fx) * fz. Heights stay at least 1.
        float fraction = kind == 0 ? Math.min(fx, fz) : kind == 1 ? Math.max(fx, fz)
            : kind == 2 ? Math.max(0f, 1f - Math.abs(fx * 2f - 1f)) * fz : Math.max(0f, (1f - fx) * fz);
        int h = Math.max(1, Math.round(fraction * height));
        s = Shapes.or(s, box(x, 0, z, x + 2, h, Math.min(run, z + 2)));
      }
    }
    return s;
  }

  private static VoxelShape pipe(int diameter, int kind) {
    VoxelShape s = Shapes.empty();
    // lo and hi are the low and high bounds of a centred square section.
    // Diameter 6 gives 5 to 11. The shell wall is diameter / 5 pixels, at least 1.
    int lo = 8 - diameter / 2;
    int hi = 8 + diameter / 2;
    int inner = Math.max(1, diameter / 5);
    // The run along z is a square ring in which any pixel within inner of a side is shell. Example
    // with diameter 10: lo 3, hi 13 and inner 2, so the bore is x and y 5 to 11.
    for (int x = lo; x < hi; x++) {
      for (int y = lo; y < hi; y++) {
        boolean shell = x < lo + inner || x >= hi - inner || y < lo + inner || y >= hi - inner;
        if (shell) {
          s = Shapes.or(s, box(x, y, 0, x + 1, y + 1, 16));
        }
      }
    }
    // Non-straight kinds add a vertical ring with the same section: kind 1 from the floor to y 8,
    // and kinds 2 and 3 at full height.
    if (kind > 0) {
      for (int x = lo; x < hi; x++) {
        for (int z = lo; z < hi; z++) {
          boolean shell = x < lo + inner || x >= hi - inner || z < lo + inner
              || z >= hi - inner;
          if (shell) {
            s = Shapes.or(s, box(x, 0, z, x + 1, kind == 1 ? 8 : 16,
                z + 1));
          }
        }
      }
    }
    // The cross adds a solid bar of the section running along x.
    if (kind == 3) {
      s = Shapes.or(s, box(0, lo, lo, 16, hi, hi));
    }
    return s;
  }

  private static VoxelShape curvedCorner(int radius, int thickness, int kind) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int z = 0; z < 16; z += 2) {
        // Measures from the corner (0, 0) to the centre of each 2-pixel column. Kind 0 keeps
        // columns inside radius, kind 1 those outside, and kind 2 the band of width thickness just
        // inside it.
        float d = (float) Math.hypot(x + 1, z + 1);
        boolean inside = d <= radius;
        boolean band = d <= radius && d >= Math.max(0, radius - thickness);
        boolean present = kind == 0 ? inside : kind == 1 ? !inside : band;
        if (present) {
          s = Shapes.or(s, box(x, 0, z, x + 2, 16, z + 2));
        }
      }
    }
    return s;
  }

  private static VoxelShape architecturalRoof(int height, int run, int kind) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int z = 0; z < run; z += 2) {
        float fx = (x + 2) / 16f;
        float fz = (z + 2) / (float) run;
        // Uses the same cell scheme as roofTransition. Kind 0 takes the minimum, kind 1 the
        // maximum, kind 2 fz times a tent across x, and kind 3 |fx - fz|, which is low along the
        // diagonal. Heights are clamped to 1 .. height.
        float fraction = kind == 0 ? Math.min(fx, fz) : kind == 1 ? Math.max(fx, fz)
            : kind == 2 ? fz * (1f - Math.abs(fx - .5f)) : Math.abs(fx - fz);
        int top = Math.max(1, Math.min(height, Math.round(height * fraction)));
        s = Shapes.or(s, box(x, 0, z, x + 2, top, z + 2));
      }
    }
    return s;
  }

  private static VoxelShape roofEave(int height, int run, int kind) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      for (int z = 0; z < run; z += 2) {
        float along = (z + 2) / (float) run;
        // slope is the surface height at the cell's far z edge; each cell is a slab overhang
        // pixels thick hanging below that surface.
        int slope = Math.max(1, Math.round(height * along));
        // Overhang thickness is 2 everywhere for kind 0. Kind 1 uses 4 on the west half and kind 2
        // on the east half, with 1 on the other half. Kind 3 uses 4 in the middle columns x 4 to
        // 12 and 2 elsewhere.
        int overhang = kind == 0 ? 2 : kind == 1 ? (x < 8 ? 4 : 1) : kind == 2 ? (x >= 8 ? 4 : 1)
            : (x >= 4 && x < 12 ? 4 : 2);
        s = Shapes.or(s, box(x, Math.max(0, slope - overhang), z, x + 2, slope, z + 2));
        // Kind 3 adds a 2-high block on the floor at the low edge, under those middle columns.
        if (kind == 3 && z < 2 && x >= 4 && x < 12) {
          s = Shapes.or(s, box(x, 0, z, x + 2, 2, z + 2));
        }
      }
    }
    return s;
  }

  private static VoxelShape wallCap(int thickness, int inset, int kind) {
    // The core wall is thickness deep and stops at top = 16 - thickness; the cap above it reaches
    // depth = thickness + inset. Example with thickness 4 and inset 2: the core is y 0 to 12 and z
    // 0 to 4, and the cap is y 12 to 16 and z 0 to 6.
    int top = 16 - thickness;
    int depth = thickness + inset;
    VoxelShape core = box(0, 0, 0, 16, top, thickness);
    return switch (kind) {
      case 0 -> u(core, box(0, top, 0, 16, 16, depth));
      // Kind 1 lays a 1-pixel plate, then a block inset from both ends up to 16. Kind 2 adds an
      // end block inset wide that reaches inset below the cap and thickness further along z. The
      // default turns a second cap arm along z.
      case 1 -> u(core, box(0, top, 0, 16, top + 1, depth),
          box(inset, top + 1, 0, 16 - inset, 16, depth));
      case 2 -> u(core, box(0, top, 0, 16, 16, depth), box(0, top - inset, 0, inset, 16,
          Math.min(16, depth + thickness)));
      default -> u(core, box(0, top, 0, 16, 16, depth), box(0, top, 0, depth, 16, 16));
    };
  }

  private static VoxelShape pillarDetail(int width, int height, int kind) {
    // A centred square shaft; width 8 gives lo 4 and hi 12. Bases (kinds 0 and 1) sit on the floor
    // and capitals (2 and 3) at the top. Kinds 0, 2 and 3 step out height / 2 on every side,
    // clamped to the cell.
    int lo = (16 - width) / 2;
    int hi = 16 - lo;
    VoxelShape shaft = box(lo, 0, lo, hi, 16, hi);
    return switch (kind) {
      case 0 -> u(shaft, box(Math.max(0, lo - height / 2), 0, Math.max(0, lo - height / 2),
          Math.min(16, hi + height / 2), height, Math.min(16, hi + height / 2)));
      // The beveled base steps out 1, then 2 pixels. With widths of at most 10 (lo >= 3) it stays
      // inside the cell.
      case 1 -> u(shaft, box(lo - 1, 0, lo - 1, hi + 1, Math.max(1, height / 2), hi + 1),
          box(lo - 2, 0, lo - 2, hi + 2, 1, hi + 2));
      case 2 -> u(shaft, box(Math.max(0, lo - height / 2), 16 - height,
          Math.max(0, lo - height / 2), Math.min(16, hi + height / 2), 16,
          Math.min(16, hi + height / 2)));
      // The bracket capital adds a bar across x that is 2 pixels high just below the capital and
      // spans z 7 to 9.
      default -> u(shaft, box(Math.max(0, lo - height / 2), 16 - height,
          Math.max(0, lo - height / 2), Math.min(16, hi + height / 2), 16,
          Math.min(16, hi + height / 2)), box(0, 14 - height, 7, 16, 16 - height, 9));
    };
  }

  private static VoxelShape railDetail(int post, int rail, int kind) {
    // Every kind starts with a full-height post in the north-west corner, post pixels square;
    // rails run from y rail to rail + post.
    VoxelShape s = box(0, 0, 0, post, 16, post);
    // Kinds 0 to 2 add a rail along x. Kinds 1 and 2 also add one along z, and kind 2 adds one
    // more along the south edge.
    if (kind == 0 || kind == 1 || kind == 2) {
      s = Shapes.or(s, box(0, rail, 0, 16, rail + post, post));
      if (kind >= 1) {
        s = Shapes.or(s, box(0, rail, 0, post, rail + post, 16));
      }
      if (kind == 2) {
        s = Shapes.or(s, box(0, rail, 0, post, rail + post, 16),
            box(0, rail, 16 - post, 16, rail + post, 16));
      }
    } else {
      s = Shapes.or(s, box(0, rail, 0, 16, rail + post, post),
          box(0, 12, 0, 16, Math.min(16, 12 + post), post));
      // Balusters post wide start at post + 2 and repeat every 4 pixels while x < 16 - post; post
      // 2 gives x = 4, 8 and 12. The else branch also adds a top rail at y 12.
      for (int x = post + 2; x < 16 - post; x += 4) {
        s = Shapes.or(s, box(x, 0, 0, Math.min(x + post, 16), 16, post));
      }
    }
    return s;
  }

  private static VoxelShape windowDetail(int border, int depth, int kind) {
    VoxelShape frame = window(border, border, depth);
    return switch (kind) {
      // Transom (0) is a horizontal bar and mullion (1) a vertical bar, both centred with the
      // odd-width formula used for posts. Sill (2) and hood (3) put bars at the bottom or top that
      // project along z up to depth + border + 4, capped at 16.
      case 0 -> u(frame, box(0, 8 - border / 2, 0, 16, 8 + (border + 1) / 2, depth));
      case 1 -> u(frame, box(8 - border / 2, 0, 0, 8 + (border + 1) / 2, 16, depth));
      case 2 -> u(frame, box(0, 0, 0, 16, border, Math.min(16, depth + border + 2)),
          box(border, 1, depth, 16 - border, border, Math.min(16, depth + border + 4)));
      default -> u(frame, box(0, 16 - border, 0, 16, 16, Math.min(16, depth + border + 2)),
          box(border, 15 - border, depth, 16 - border, 16, Math.min(16, depth + border + 4)));
    };
  }

  private static VoxelShape balconyDetail(int width, int thickness, int kind) {
    // Every kind starts from a deck width wide along x and thick high over the whole z length.
    // Kind 0 adds posts at both z ends of the west edge. Kind 1 adds a second deck along x with a
    // strip up the west edge. Kind 2 adds low kerbs at both z ends. The default adds the posts and
    // a bracket near the deck's east edge.
    VoxelShape deck = box(0, 0, 0, width, thickness, 16);
    return switch (kind) {
      case 0 -> u(deck, box(0, thickness, 0, thickness, 16, thickness),
          box(0, thickness, 16 - thickness, thickness, 16, 16));
      case 1 -> u(deck, box(0, 0, 0, 16, thickness, width),
          box(0, thickness, 0, thickness, 16, width));
      case 2 -> u(deck, box(0, thickness, 0, width, thickness * 2, thickness),
          box(0, thickness, 16 - thickness, width, thickness * 2, 16));
      default -> u(deck, box(0, thickness, 0, thickness, 16, thickness),
          box(0, thickness, 16 - thickness, thickness, 16, 16),
          box(Math.max(0, width - 2), thickness, thickness, width, Math.min(16, thickness + 4),
              16 - thickness));
    };
  }

  private static VoxelShape trussDetail(int thickness, int height, int kind) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x += 2) {
      // rising climbs from 0 at x = 0 to height - thickness at x = 14 and is capped at 16 -
      // thickness; falling mirrors it. Example with thickness 2 and height 8: at x = 0 rising is 0
      // and falling 6, and at x = 14 the reverse.
      int rising = Math.min(16 - thickness, Math.round(x / 14f * Math.max(0, height - thickness)));
      int falling = Math.max(0, height - thickness - rising);
      // Kinds 0, 2 and 3 draw the rising member, and kinds 1, 2 and 3 the falling one. Kind 2 also
      // adds a post behind them, from z thickness to 2 * thickness.
      if (kind == 0 || kind >= 2) {
        s = Shapes.or(s, box(x, rising, 0, x + 2, rising + thickness, thickness));
      }
      if (kind == 1 || kind == 3 || kind == 2) {
        s = Shapes.or(s, box(x, falling, 0, x + 2, falling + thickness, thickness));
      }
    }
    if (kind == 2) {
      s = Shapes.or(s, box(0, 0, thickness, thickness, height, Math.min(16, 2 * thickness)));
    }
    return s;
  }

  private static VoxelShape archDetail(int radius, int thickness, int kind) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      for (int y = 0; y < 16; y++) {
        // Pixel centres are measured from (8, 7). The ring test matches archSegment at 1-pixel
        // resolution, and the depth equals thickness.
        double dx = x + .5 - 8;
        double dy = y + .5 - 7;
        double dist = Math.hypot(dx, dy);
        boolean ring = dist <= radius && dist >= Math.max(0, radius - thickness) && y >= 7;
        // Kind 0 keeps ring pixels in x 6 to 9. Kinds 1 and 2 keep the lower ring sides up to y
        // 11, west of x 7 or from x 9. The default fills cells on or above the line y = 8 + |x -
        // 8| that lie outside the radius.
        boolean chosen = switch (kind) {
          case 0 -> ring && x >= 6 && x < 10;
          case 1 -> ring && x < 7 && y <= 11;
          case 2 -> ring && x >= 9 && y <= 11;
          default -> y >= 7 && y >= 8 + Math.abs(x - 8) && dist >= radius;
        };
        if (chosen) {
          s = Shapes.or(s, box(x, y, 0, x + 1, y + 1, thickness));
        }
      }
    }
    return s;
  }

  private static VoxelShape doorDetail(int opening, int depth, int kind) {
    // margin is the jamb width on each side; opening 10 gives 3. Kind 0 is just the 2-high sill.
    // Kinds 1 and 2 are one jamb with the lintel and a 2-pixel foot beside it. The default joins
    // both jambs, the lintel and the sill.
    int margin = (16 - opening) / 2;
    VoxelShape sill = box(margin, 0, 0, margin + opening, 2, depth);
    VoxelShape left = box(0, 0, 0, margin, 16, depth);
    VoxelShape right = box(16 - margin, 0, 0, 16, 16, depth);
    VoxelShape lintel = box(0, 14, 0, 16, 16, depth);
    return switch (kind) {
      case 0 -> sill;
      case 1 -> u(left, lintel, box(0, 0, 0, Math.min(margin + 2, 16), 2, depth));
      case 2 -> u(right, lintel, box(16 - margin - 2, 0, 0, 16, 2, depth));
      default -> u(left, right, lintel, sill);
    };
  }

  private static VoxelShape stairLanding(int count, int width, int kind) {
    VoxelShape s = Shapes.empty();
    for (int z = 0; z < 16; z += 2) {
      // Gives the step under each 2-pixel slice, capped at count - 1, and the top of that step.
      // Example with count 4: z 0 and 2 are step 0 with rise 4, z 4 and 6 rise 8, and so on up to
      // z 14 at 16.
      int step = Math.min(count - 1, z * count / 16);
      int rise = Math.max(1, ((step + 1) * 16) / count);
      if (kind == 0) {
        s = Shapes.or(s, box(0, 0, z, width, rise, z + 2));
      } else if (kind == 1) {
        s = Shapes.or(s, box(16 - width, 0, z, 16, rise, z + 2));
      } else if (kind == 2) {
        // The platform form adds 2 pixels to every rise, capped at 16.
        s = Shapes.or(s, box(0, 0, z, width, Math.max(1, Math.min(16, rise + 2)), z + 2));
      } else {
        // The turn form starts flush with the east edge and shifts west by one pixel for every 2
        // pixels of z.
        int start = Math.max(0, 16 - width - z / 2);
        s = Shapes.or(s, box(start, 0, z, Math.min(16, start + width), rise, z + 2));
      }
    }
    return s;
  }

  private static VoxelShape tunnelDetail(int opening, int thickness, int kind) {
    VoxelShape s = Shapes.empty();
    int x0 = (16 - opening) / 2;
    int x1 = x0 + opening;
    for (int x = 0; x < 16; x += 2) {
      for (int y = 0; y < 16; y += 2) {
        // nx and ny divide the 2-pixel cell centre's offset from (8, 8) by opening / 2, so the
        // hole is a circle of that radius.
        double nx = ((x + 1) - 8) / (opening / 2.0);
        double ny = ((y + 1) - 8) / (opening / 2.0);
        boolean hole = nx * nx + ny * ny < 1.0;
        // The shell is the cells outside the hole but within thickness of the opening's square
        // bounds; both x and y test against x0 and x1.
        boolean exterior = x >= x0 - thickness && x < x1 + thickness
            && y >= x0 - thickness && y < x1 + thickness;
        // Kind 1 drops cells with x >= 8 and y < 8, and kind 2 those with x < 8 and y < 8. The
        // shell runs along z up to 16 - thickness.
        if (!hole && exterior && (kind != 1 || x < 8 || y >= 8)
            && (kind != 2 || x >= 8 || y >= 8)) {
          s = Shapes.or(s, box(x, y, 0, x + 2, y + 2, 16 - thickness));
        }
      }
    }
    // The end collar fills the last thickness pixels along z with full-width bars at the bottom
    // and the top.
    if (kind == 3) {
      s = Shapes.or(s, box(0, 0, 16 - thickness, 16, thickness, 16));
      s = Shapes.or(s, box(0, 16 - thickness, 16 - thickness, 16, 16, 16));
    }
    return s;
  }

  private static VoxelShape dormer(int opening, int rise, int kind) {
    // Every kind has two jambs up to roofLine = 16 - rise and a floor bar, all at z 0 to 2, with
    // margin = (16 - opening) / 2.
    int margin = (16 - opening) / 2;
    int roofLine = 16 - rise;
    VoxelShape s = u(box(0, 0, 0, margin, roofLine, 2), box(16 - margin, 0, 0, 16, roofLine, 2),
        box(0, 0, 0, 16, 2, 2));
    if (kind == 0) {
      for (int x = 0; x < 16; x++) {
        // Gable: in each column the peak drops from 16 by |2x - 15| * rise / 16 but never below
        // roofLine, and a 2-high slab under it runs back to z 12.
        int peak = Math.max(roofLine, 16 - Math.abs((2 * x) - 15) * rise / 16);
        s = Shapes.or(s, box(x, Math.max(0, peak - 2), 0, x + 1, peak, 12));
      }
    } else if (kind == 1) {
      for (int z = 0; z < 12; z++) {
        // Shed: the roof drops from 16 by z * rise / 12 across 12 slices and stays at least one
        // above roofLine.
        int top = Math.max(roofLine + 1, 16 - z * rise / 12);
        s = Shapes.or(s, box(0, Math.max(0, top - 2), z, 16, top, z + 1));
      }
    } else {
      // The cheeks (kinds 2 and 3) fill the west or east jamb column back to z 12 and cap it with
      // the shed slope.
      int left = kind == 2 ? 0 : 16 - margin;
      int right = kind == 2 ? margin : 16;
      s = Shapes.or(s, box(left, 0, 0, right, roofLine, 12));
      for (int z = 0; z < 12; z++) {
        int top = Math.max(roofLine + 1, 16 - z * rise / 12);
        s = Shapes.or(s, box(left, Math.max(0, top - 2), z, right, top, z + 1));
      }
    }
    return s;
  }

  private static VoxelShape chimney(int size, int lining, int kind) {
    // a and b bound the centred square; size 12 gives 2 and 14. The ring is four full-height
    // walls, lining thick.
    int a = (16 - size) / 2;
    int b = 16 - a;
    VoxelShape ring = u(box(a, 0, a, a + lining, 16, b), box(b - lining, 0, a, b, 16, b),
        box(a + lining, 0, a, b - lining, 16, a + lining),
        box(a + lining, 0, b - lining, b - lining, 16, b));
    if (kind == 0) {
      return ring;
    }
    // aa and bb widen the square by 1 pixel on each side, clamped to the cell; size 16 stays at 0
    // and 16.
    int aa = Math.max(0, a - 1);
    int bb = Math.min(16, b + 1);
    // The crown (kind 1) and the base plinth (the final return) add the same set of bands, at y 14
    // to 16 or at y 0 to 2, with outer lips from aa to bb. The side flue (kind 2) adds a block
    // inside the ring at y 7 to 10 and a bar along the north wall at y 7 to 9.
    if (kind == 1) {
      return u(ring, box(a + lining, 14, a + lining, b - lining, 16, a + lining + 1),
          box(a + lining, 14, b - lining - 1, b - lining, 16, b - lining),
          box(aa, 14, aa, bb, 16, a + lining), box(aa, 14, b - lining, bb, 16, bb));
    }
    if (kind == 2) {
      return u(ring, box(a + lining, 7, a + lining, Math.min(b - lining, a + lining + 2), 10,
          Math.min(b - lining, a + lining + 3)), box(aa, 7, a, Math.max(a + 1, b - lining), 9,
          a + lining));
    }
    return u(ring, box(a + lining, 0, a + lining, b - lining, 2, a + lining + 1),
        box(a + lining, 0, b - lining - 1, b - lining, 2, b - lining),
        box(aa, 0, aa, bb, 2, a + lining), box(aa, 0, b - lining, bb, 2, bb));
  }

  private static VoxelShape profileArch(int span, int depth, int kind) {
    // Full-height jambs sit outside the span. Each column inside it is filled from cut up to the
    // top, with cut clamped to 1 .. 15.
    int left = (16 - span) / 2;
    int right = 16 - left;
    VoxelShape s = u(box(0, 0, 0, left, 16, depth), box(right, 0, 0, 16, 16, depth));
    for (int x = left; x < right; x++) {
      // rel is the column centre's distance from the middle as a fraction of the half-span.
      // Example with span 8 and kind 0: at x = 4, rel = 3.5 / 4 = 0.875, so cut = 14 - 7 = 7.
      double rel = Math.abs(((x + .5 - 8) / (span / 2.0)));
      int cut = switch (kind) {
        // The kinds differ in how cut falls as rel grows. It falls linearly from 14 in kind 0,
        // quadratically from 12 in kind 1, along a circle from 10 in kind 2, and in kind 3 it
        // stays flat until 0.35, then falls linearly from 14.
        case 0 -> 14 - (int) Math.round(rel * 8);
        case 1 -> 12 - (int) Math.round(rel * rel * 5);
        case 2 -> 10 - (int) Math.round((1 - Math.sqrt(Math.max(0, 1 - rel * rel))) * 4);
        default -> 14 - (int) Math.round(Math.max(0, rel - .35) * 11);
      };
      s = Shapes.or(s, box(x, Math.max(1, Math.min(15, cut)), 0, x + 1, 16, depth));
    }
    return s;
  }

  private static VoxelShape tracery(int opening, int depth, int kind) {
    int margin = (16 - opening) / 2;
    int lo = margin;
    int hi = 16 - margin;
    // Starts from a window frame margin wide all round, then fills pixels inside the opening
    // chosen by kind.
    VoxelShape s = window(margin, margin, depth);
    for (int x = lo; x < hi; x++) {
      for (int y = lo; y < hi; y++) {
        double dx = x + .5 - 8;
        double dy = y + .5 - 8;
        double distance = Math.hypot(dx, dy);
        boolean chosen = switch (kind) {
          // Kind 0 sets bars at x 7 and 8 plus bars at x 5 and 10 above y 8. Kind 1 sets a ring at
          // radius opening / 2 - 1 and a bar upward from the centre. Kind 2 sets four circles of
          // radius opening / 4, each centred opening / 4 out in both x and y. The default sets
          // diagonals where x + y or x - y is a multiple of 5.
          case 0 -> x == 7 || x == 8 || ((x == 5 || x == 10) && y > 8);
          case 1 -> Math.abs(distance - (opening / 2.0 - 1)) < .8 || (x == 8 && y >= 8);
          case 2 -> Math.abs(Math.hypot(Math.abs(dx) - opening / 4.0,
              Math.abs(dy) - opening / 4.0) - opening / 4.0) < .75;
          default -> Math.floorMod(x + y, 5) == 0 || Math.floorMod(x - y, 5) == 0;
        };
        if (chosen) {
          s = Shapes.or(s, box(x, y, 0, x + 1, y + 1, depth));
        }
      }
    }
    return s;
  }

  private static VoxelShape buttress(int thickness, int reach, int kind) {
    // Each kind starts with a full-height corner post, thickness square. The additions run along x
    // within the same depth, except in kind 2, which also extends along z.
    VoxelShape s = box(0, 0, 0, thickness, 16, thickness);
    if (kind == 0) {
      // Stepped: three tiers 4 high, each 2 pixels shorter than the one below but never shorter
      // than thickness.
      s = Shapes.or(s, box(0, 0, 0, reach, 4, thickness),
          box(0, 4, 0, Math.max(thickness, reach - 2), 8, thickness),
          box(0, 8, 0, Math.max(thickness, reach - 4), 12, thickness));
    } else if (kind == 1) {
      s = Shapes.or(s, box(reach - thickness, 0, 0, reach, 9, thickness));
      // Flying: a foot pier at the far end up to y 9, and an arm from the post whose top drops
      // from 15 by x * 7 / reach, floored at 4 and 2 thick.
      for (int x = thickness; x < reach; x++) {
        int top = Math.max(4, 15 - (x * 7 / Math.max(1, reach)));
        s = Shapes.or(s, box(x, top - 2, 0, x + 1, top, thickness));
      }
    } else if (kind == 2) {
      s = Shapes.or(s, box(0, 0, Math.max(0, reach - thickness), thickness, 12, reach),
          box(0, 0, 0, reach, 3, thickness), box(0, 0, 0, thickness, 3, reach));
    } else {
      s = Shapes.or(s, box(0, 0, 0, reach, 4, thickness),
          box(0, 8, 0, Math.max(thickness, reach - 2), 10, thickness),
          box(0, 14, 0, reach, 16, thickness));
    }
    return s;
  }

  private static VoxelShape gutter(int diameter, int run, int kind) {
    // A channel of width diameter centred on x, with a floor at y 12 and 3-high sides, running
    // along z for run pixels.
    int a = 8 - diameter / 2;
    int b = a + diameter;
    VoxelShape s = u(box(a, 12, 0, b, 13, run), box(a, 13, 0, a + 1, 16, run),
        box(b - 1, 13, 0, b, 16, run));
    if (kind == 0) {
      return s;
    }
    if (kind == 1) {
      // Corner adds a branch floor toward the east edge with a low lip. Downspout adds walls and a
      // base below the channel at its start. The final return closes the channel at z = run.
      return u(s, box(a, 12, 0, 16, 13, diameter), box(a, 13, 0, 16, 14, 1));
    }
    if (kind == 2) {
      return u(s, box(a, 0, 0, a + 1, 12, diameter), box(b - 1, 0, 0, b, 12, diameter),
          box(a, 0, 0, b, 1, diameter));
    }
    return u(s, box(a, 13, run, b, 16, run + 1));
  }

  private static VoxelShape bridge(int rise, int walkway, int kind) {
    int a = (16 - walkway) / 2;
    int b = 16 - a;
    if (kind == 0) {
      // Arch deck: a 2-high deck at y rise with ribs under both edges. Each rib slice hangs arch
      // pixels below the deck, and arch peaks mid-span. Example with rise 8: z = 7 gives arch 8,
      // which reaches the floor, and z = 0 gives 1.
      VoxelShape s = box(a, rise, 0, b, Math.min(16, rise + 2), 16);
      for (int z = 0; z < 16; z++) {
        int arch = (int) Math.round((1 - Math.abs((z + .5) - 8) / 8.0) * rise);
        if (arch > 0) {
          s = Shapes.or(s, box(a, Math.max(0, rise - arch), z, a + 2, rise, z + 1),
              box(b - 2, Math.max(0, rise - arch), z, b, rise, z + 1));
        }
      }
      return s;
    }
    // Kinds 1 and 2 sit on a 2-high floor deck and add a wall up to rise on one side. The final
    // form is the raised deck of kind 0 on four 2-by-2 legs, without the floor deck.
    VoxelShape deck = box(a, 0, 0, b, 2, 16);
    if (kind == 1) {
      return u(deck, box(a, 2, 0, Math.min(b, a + 2), rise, 16));
    }
    if (kind == 2) {
      return u(deck, box(Math.max(a, b - 2), 2, 0, b, rise, 16));
    }
    return u(box(a, rise, 0, b, Math.min(16, rise + 2), 16), box(a, 0, 0, a + 2, rise, 2),
        box(b - 2, 0, 0, b, rise, 2), box(a, 0, 14, a + 2, rise, 16),
        box(b - 2, 0, 14, b, rise, 16));
  }

  private static VoxelShape curvedWall(int radius, int thickness, int kind) {
    VoxelShape s = Shapes.empty();
    // A ring band of width thickness inside radius. It is centred on the north-west corner for
    // kinds 0 and 1, on x = 16 for kind 2 and on z = 16 for kind 3. Kind 1 is cut off at 8 +
    // thickness high.
    double cx = kind == 2 ? 16 : 0;
    double cz = kind == 3 ? 16 : 0;
    int top = kind == 1 ? 8 + thickness : 16;
    for (int x = 0; x < 16; x++) {
      for (int z = 0; z < 16; z++) {
        double d = Math.hypot(x + .5 - cx, z + .5 - cz);
        if (d >= radius - thickness && d <= radius) {
          s = Shapes.or(s, box(x, 0, z, x + 1, top, z + 1));
        }
      }
    }
    return s;
  }

  private static VoxelShape slopeEdge(int rise, int width, int kind) {
    VoxelShape s = Shapes.empty();
    for (int z = 0; z < 16; z++) {
      // h follows the slope in integer steps and is at least 1; each strip spans h - 1 to h + 2,
      // capped at 16. Example with rise 8: z = 0 gives h 1, and z = 15 gives 8.
      int h = Math.max(1, (z + 1) * rise / 16);
      int top = Math.min(16, h + 2);
      if (kind == 0) {
        s = Shapes.or(s, box(0, h - 1, z, width, top, z + 1));
      } else if (kind == 1) {
        s = Shapes.or(s, box(16 - width, h - 1, z, 16, top, z + 1));
      } else if (kind == 2) {
        // The inside form adds a strip along the low edge (z 0 to 1) at each slice's height,
        // widening by one pixel per 2 pixels of z. The ridge cap centres the strip and adds a
        // 1-pixel plate width + 2 wide at the west.
        s = Shapes.or(s, box(0, h - 1, z, width, top, z + 1),
            box(0, h - 1, 0, Math.min(16, width + z / 2), top, 1));
      } else {
        s = Shapes.or(s, box(8 - width / 2, h - 1, z, 8 + (width + 1) / 2, top, z + 1),
            box(0, h - 1, z, Math.min(16, width + 2), h, z + 1));
      }
    }
    return s;
  }

  private static VoxelShape stairRail(int steps, int thickness, int kind) {
    VoxelShape s = Shapes.empty();
    for (int z = 0; z < 16; z += 2) {
      // level is the step under each 2-pixel slice, and the rail rises 10 pixels over the flight
      // from y 4. Example with steps 3: slices up to z 4 sit at y 4, z 6 to 10 at y 9, and z 12
      // and 14 at y 14.
      int level = Math.min(steps - 1, z * steps / 16);
      int railY = Math.min(15, 4 + level * 10 / Math.max(1, steps - 1));
      if (kind == 0 || kind == 2 || kind == 3) {
        s = Shapes.or(s, box(0, railY, z, thickness, Math.min(16, railY + 2), z + 2));
      }
      if (kind == 1 || kind == 2) {
        s = Shapes.or(s, box(16 - thickness, railY, z, 16, Math.min(16, railY + 2), z + 2));
      }
      // Posts stand under the rail at the first and last slices, plus a middle one at z 8 for kind
      // 3. Kind 1 puts them only on the east, kind 2 on both sides, and the rest on the west.
      if (z == 0 || z == 14 || (z == 8 && kind == 3)) {
        if (kind != 1) {
          s = Shapes.or(s, box(0, 0, z, thickness, railY, Math.min(16, z + thickness)));
        }
        if (kind == 1 || kind == 2) {
          s = Shapes.or(s, box(16 - thickness, 0, z, 16, railY, Math.min(16, z + thickness)));
        }
      }
    }
    return s;
  }

  private static VoxelShape box(int x, int y, int z, int x1, int y1, int z1) {
    // Converts pixel coordinates from 0 to 16 into the block units Shapes.box takes, so box(0, 0,
    // 0, 16, 8, 16) is the lower half of the cell.
    return Shapes.box(x / 16.0, y / 16.0, z / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
  }

  private static VoxelShape u(VoxelShape... v) {
    // Unions any number of shapes starting from empty, so no arguments gives an empty shape.
    VoxelShape s = Shapes.empty();
    for (VoxelShape part : v) {
      s = Shapes.or(s, part);
    }
    return s;
  }

  /** Stepped ramp rising along z to {@code h}, one step per pixel of {@code length}. */
  private static VoxelShape ramp(int h, int length) {
    VoxelShape s = Shapes.empty();
    // The full-width version of rampStrip; h 16 over length 16 makes each slice one pixel higher
    // than the last.
    for (int i = 0; i < length; i++) {
      int top = Math.max(1, Math.round(((i + 1) * h) / (float) length));
      s = Shapes.or(s, box(0, 0, i, 16, top, i + 1));
    }
    return s;
  }

  /** Stairs of {@code count} rising blocks along z (or a narrow centre strip). */
  private static VoxelShape steps(int count, boolean narrow) {
    VoxelShape s = Shapes.empty();
    for (int i = 0; i < count; i++) {
      // Integer division splits 16 into count treads; count 3 gives z 0 to 5, 5 to 10 and 10 to
      // 16, with heights 5, 10 and 16.
      int z = i * 16 / count;
      int ze = (i + 1) * 16 / count;
      int h = (i + 1) * 16 / count;
      s = Shapes.or(s, box(narrow ? 4 : 0, 0, z, narrow ? 12 : 16, h, ze));
    }
    return s;
  }

  /** The roof slope: a tent of {@code thickness} front-to-back. */
  private static VoxelShape gable(int thickness) {
    VoxelShape s = Shapes.empty();
    for (int x = 0; x < 16; x++) {
      // Peaks at 16 at x = 7 and drops one pixel per column: 9 at x = 0 and 8 at x = 15.
      int top = 16 - Math.abs(7 - x);
      s = Shapes.or(s, box(x, 0, 0, x + 1, top, thickness));
    }
    return s;
  }

  /** Window frame: side posts {@code edge} wide, top and bottom bars {@code cap} high. */
  private static VoxelShape window(int edge, int cap, int depth) {
    return u(box(0, 0, 0, edge, 16, depth), box(16 - edge, 0, 0, 16, 16, depth),
        box(0, 0, 0, 16, cap, depth), box(0, 16 - cap, 0, 16, 16, depth));
  }

  /** Open doorway — side frames and lintel, threshold free. */
  private static VoxelShape door(int border, int depth) {
    return u(box(0, 0, 0, border, 16, depth), box(16 - border, 0, 0, 16, 16, depth),
        box(0, 16 - border, 0, 16, 16, depth));
  }

  /** Fence: posts and {@code rails} horizontal rails running along x. */
  private static VoxelShape fence(int post, int rails) {
    VoxelShape s = u(box(0, 0, 0, post, 16, post), box(16 - post, 0, 0, 16, 16, post));
    for (int i = 0; i < rails; i++) {
      // Rails 2 high start at y 5 and repeat every 4 pixels, so three rails sit at 5, 9 and 13.
      // They run between the posts along the north edge.
      int y = 5 + i * 4;
      s = Shapes.or(s, box(post, y, 0, 16 - post, y + 2, post));
    }
    return s;
  }

  public static int valid(int id) {
    // Maps any out-of-range id, negatives included, to 0 (Full Block), so name, category, shape
    // and render never index past the lists.
    return id >= 0 && id < COUNT ? id : 0;
  }

  public static String name(int id) {
    return LABELS.get(valid(id));
  }

  public static String category(int id) {
    return GROUPS.get(valid(id));
  }

  public static List<Integer> find(String group, String filter) {
    // The filter is normalized and split into words, and every word must occur as a substring of
    // the entry's search index. An empty or punctuation-only filter therefore matches every entry
    // of the group.
    String q = normalize(filter);
    String[] words = q.isBlank() ? new String[0] : q.split(" +");
    List<Integer> found = new ArrayList<>();
    for (int i = 0; i < COUNT; i++) {
      // Group names are compared exactly; "All" skips the test.
      if (!group.equals("All") && !category(i).equals(group)) {
        continue;
      }
      String indexed = searchIndex(i);
      boolean match = true;
      for (String word : words) {
        if (!indexed.contains(word)) {
          match = false;
          break;
        }
      }
      if (match) {
        found.add(i);
      }
    }
    // When there are words, results sort by searchRank of the whole normalized query and then by
    // id; otherwise they stay in id order. Example with filter "wall": Wall Panel ranks 1, 2-Thick
    // Wall ranks 2, and Letter A ranks 3, because it matches only through its extra terms.
    if (words.length > 0) {
      found.sort(Comparator.<Integer>comparingInt(i -> searchRank(i, q)).thenComparingInt(i -> i));
    }
    return found;
  }

  private static String normalize(String input) {
    // Lower-cases with the root locale, turns each run of characters outside a to z and 0 to 9
    // into one space, and trims. "2/16 Slab" becomes "2 16 slab", and "Pipes & Tubes" becomes
    // "pipes tubes".
    return input.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
  }

  private static String searchIndex(int id) {
    // Joins the normalized name, the group and a fixed list of related terms with spaces, so words
    // from different parts never run together.
    String label = normalize(name(id));
    String group = normalize(category(id));
    // Switches on the raw group name; groups without a case, such as Basic or Slabs, get the
    // generic terms.
    String extra = switch (category(id)) {
      case "Wedges", "Wedge Corners", "Wedge Tips" -> " wedge ramp slope triangle incline transition ";
      case "Roofs", "Gables", "Roof Transitions" -> " roof gable hip ridge valley slope shingle eave gutter overhang saddle ";
      case "Stairs", "Stair Corners" -> " stairs steps step stairway staircase landing turn ";
      case "Round", "Curved Corners", "Arch Segments" -> " curve curved round circular arc arch tunnel keystone springer ";
      case "Walls", "Panels", "Windows", "Doorways" -> " wall panel facade opening doorway window cap mullion transom sill hood threshold ";
      case "Posts", "Beams", "Bracing" -> " pillar column beam joist support strut frame base capital corbel ";
      case "Catwalks", "Rail Edges", "Platforms", "Railings" -> " platform walkway catwalk balcony railing edge cantilever baluster ";
      case "Detail", "Trim Profiles" -> " decoration trim molding moulding cornice ledge truss brace ";
      case "Pipes & Tubes" -> " pipe tube tubing elbow joint plumbing ";
      case "Letters", "Numbers" -> " sign typography glyph wall label text ";
      default -> " building shape block ";
    };
    return label + " " + group + extra;
  }

  private static int searchRank(int id, String query) {
    // Compares only against the normalized name: 0 for an exact match, 1 for a prefix, 2 for a
    // substring, and 3 when only other words, the group or the related terms matched.
    String n = normalize(name(id));
    if (n.equals(query)) {
      return 0;
    }
    if (n.startsWith(query)) {
      return 1;
    }
    if (n.contains(query)) {
      return 2;
    }
    return 3;
  }

  public static VoxelShape shape(int id, int orientation) {
    int validId = valid(id);
    // floorMod keeps the orientation in 0 .. 23 even for negative input; -1 becomes 23.
    int rot = Math.floorMod(orientation, 24);
    // A deferred id is built on first use, optimized and stored in GENERATED; any other id comes
    // straight from GEOMETRY, whose slot for a deferred id holds only the empty placeholder.
    VoxelShape base = DEFERRED.containsKey(validId)
        ? GENERATED.computeIfAbsent(validId, key -> DEFERRED.get(key).get().optimize())
        : GEOMETRY.get(validId);
    // Orientation 0 is the stored shape itself and skips the cache.
    if (rot == 0) {
      return base;
    }
    // validId * 24 + rot gives each pair of id and orientation its own key.
    int key = validId * 24 + rot;
    // LinkedHashMap is not thread-safe, and in access order even get changes it, so lookup,
    // rotation and insert all run under one lock.
    synchronized (ROTATED_CACHE) {
      VoxelShape known = ROTATED_CACHE.get(key);
      if (known != null) {
        return known;
      }
      VoxelShape made = RotationWand.rotateShape(base, rot);
      ROTATED_CACHE.put(key, made);
      return made;
    }
  }

  /**
   * Shape rendering. Ramps and wedges are drawn as sloped polygons rather than the
   * stepped boxes used for collision.
   */
  public static void render(int shape, int rotation, BlockState material, int paint,
      PoseStack ps, VertexConsumer vb) {
    // Draws at full alpha (255).
    render(shape, rotation, material, paint, ps, vb, 255);
  }

  public static void render(int shape, int rotation, BlockState material, int paint,
      PoseStack ps, VertexConsumer vb, int alpha) {
    // Passes no per-face paint array, so faces is null.
    render(shape, rotation, material, paint, null, ps, vb, alpha);
  }

  public static void render(int shape, int rotation, BlockState material, int paint, int[] faces,
      PoseStack ps, VertexConsumer vb) {
    render(shape, rotation, material, paint, faces, ps, vb, 255);
  }

  public static void render(int shape, int rotation, BlockState material, int paint, int[] faces,
      PoseStack ps, VertexConsumer vb, int alpha) {
    // Normalizes id and rotation the same way shape does.
    int id = valid(shape);
    int rot = Math.floorMod(rotation, 24);
    float[] incline = SLOPES.get(id);
    if (incline != null) {
      // A four-value slope entry is a wedge strip with its own x range; a two-value entry is a
      // full-width ramp across x 0 to 1.
      if (incline.length == 4) {
        renderRamp(incline[0], incline[1], incline[2], incline[3], rot, material, paint, faces, ps, vb, alpha);
      } else {
        renderRamp(incline[0], incline[1], 0, 1, rot, material, paint, faces, ps, vb, alpha);
      }
    } else {
      // Every other shape is drawn from the boxes of its rotated shape, with faces and alpha
      // passed on to RenderGeometry.boxUnion.
      RenderGeometry.boxUnion(ps, vb, material, shape(id, rot).toAabbs(), paint, faces, alpha);
    }
  }

  /**
   * Wooden scaffold preview. Glyphs are drawn solid, slopes as edge beams and side
   * polygons, other shapes as edge beams around their first six boxes.
   */
  public static void renderScaffold(int id, int rotation, PoseStack ps, VertexConsumer vb) {
    // Every scaffold part uses stripped oak wood with paint -1.
    BlockState wood = Blocks.STRIPPED_OAK_WOOD.defaultBlockState();
    // Glyphs go through render, so they come out solid rather than as beams.
    if (isGlyph(id)) {
      render(id, rotation, wood, -1, ps, vb);
      return;
    }
    float[] sloped = SLOPES.get(valid(id));
    if (sloped != null) {
      // For slopes, x0 and x1 bound the strip, and t, the width of the side rails, is at most
      // 0.095 and at most a quarter of the strip width.
      float x0 = sloped.length == 4 ? sloped[2] : 0, x1 = sloped.length == 4 ? sloped[3] : 1,
          h = sloped[0], run = sloped[1];
      float t = Math.min(0.095f, (x1 - x0) / 4f);
      // Beams along the low edge and the high edge, plus two uprights at the high end. They are
      // given in local coordinates, so beamRotated turns each one by the orientation before
      // drawing.
      beamRotated(ps, vb, wood, rotation, x0, 0, 0, x1, .09f, Math.min(.09f, run));
      beamRotated(ps, vb, wood, rotation, x0, 0, Math.max(0, run - .09f), x1, .09f, run);
      beamRotated(ps, vb, wood, rotation, x0, 0, Math.max(0, run - .09f), x0 + t, h, run);
      beamRotated(ps, vb, wood, rotation, x1 - t, 0, Math.max(0, run - .09f), x1, h, run);
      // Two slanted side strips run from the low edge up to the top of the high end, drawn as
      // polygons tagged UP.
      RenderGeometry.polygon(ps, vb, wood, -1, Direction.UP, Math.floorMod(rotation, 24),
          new float[][] { { x0, 0, 0 }, { x0, h, run }, { x0 + t, h, run }, { x0 + t, 0, 0 } });
      RenderGeometry.polygon(ps, vb, wood, -1, Direction.UP, Math.floorMod(rotation, 24),
          new float[][] { { x1 - t, 0, 0 }, { x1 - t, h, run }, { x1, h, run }, { x1, 0, 0 } });
      return;
    }
    // For other shapes the boxes already come rotated from shape, so beam draws them with no
    // further rotation; only the first six boxes get a frame.
    List<AABB> boxes = shape(id, rotation).toAabbs();
    int count = 0;
    for (AABB a : boxes) {
      if (++count > 6) {
        break;
      }
      float x0 = (float) a.minX, x1 = (float) a.maxX;
      float y0 = (float) a.minY, y1 = (float) a.maxY;
      float z0 = (float) a.minZ, z1 = (float) a.maxZ;
      // Beam thickness on each axis is 0.1 or half the box's size there, whichever is smaller, so
      // thin boxes never get beams wider than themselves.
      float tx = Math.min(0.1f, (x1 - x0) * .5f), ty = Math.min(0.1f, (y1 - y0) * .5f),
          tz = Math.min(0.1f, (z1 - z0) * .5f);
      // Four beams along y at the vertical edges.
      for (int xi = 0; xi < 2; xi++) {
        for (int zi = 0; zi < 2; zi++) {
          beam(ps, vb, wood, xi == 0 ? x0 : x1 - tx, y0, zi == 0 ? z0 : z1 - tz, xi == 0 ? x0 + tx : x1, y1,
              zi == 0 ? z0 + tz : z1);
        }
      }
      // Four beams along x.
      for (int yi = 0; yi < 2; yi++) {
        for (int zi = 0; zi < 2; zi++) {
          beam(ps, vb, wood, x0, yi == 0 ? y0 : y1 - ty, zi == 0 ? z0 : z1 - tz, x1, yi == 0 ? y0 + ty : y1,
              zi == 0 ? z0 + tz : z1);
        }
      }
      // Four beams along z, which completes the twelve edges of the box.
      for (int xi = 0; xi < 2; xi++) {
        for (int yi = 0; yi < 2; yi++) {
          beam(ps, vb, wood, xi == 0 ? x0 : x1 - tx, yi == 0 ? y0 : y1 - ty, z0, xi == 0 ? x0 + tx : x1,
              yi == 0 ? y0 + ty : y1, z1);
        }
      }
    }
    // Id 0, which also stands for any out-of-range id, gets two crossing centre beams and a
    // diagonal strip on the north and south faces.
    if (valid(id) == 0) {
      beam(ps, vb, wood, 0, .44f, .44f, 1, .56f, .56f);
      beam(ps, vb, wood, .44f, 0, .44f, .56f, 1, .56f);
      RenderGeometry.polygon(ps, vb, wood, -1, Direction.NORTH, Math.floorMod(rotation, 24),
          new float[][] { { .12f, .08f, .01f }, { .24f, .08f, .01f }, { .9f, .92f, .01f }, { .78f, .92f, .01f } });
      RenderGeometry.polygon(ps, vb, wood, -1, Direction.SOUTH, Math.floorMod(rotation, 24),
          new float[][] { { .12f, .08f, .99f }, { .24f, .08f, .99f }, { .9f, .92f, .99f }, { .78f, .92f, .99f } });
    }
  }

  private static void beamRotated(PoseStack ps, VertexConsumer vb, BlockState mat, int rot, float x0,
      float y0, float z0, float x1, float y1, float z1) {
    // Degenerate boxes are dropped before a shape is built from them.
    if (x1 <= x0 || y1 <= y0 || z1 <= z0) {
      return;
    }
    // Rotates the box as a shape and draws every box of the result.
    VoxelShape rotated = RotationWand.rotateShape(Shapes.box(x0, y0, z0, x1, y1, z1), Math.floorMod(rot, 24));
    for (AABB a : rotated.toAabbs()) {
      beam(ps, vb, mat, (float) a.minX, (float) a.minY, (float) a.minZ,
          (float) a.maxX, (float) a.maxY, (float) a.maxZ);
    }
  }

  private static void beam(PoseStack ps, VertexConsumer vb, BlockState mat, float x0, float y0,
      float z0, float x1, float y1, float z1) {
    // Skips boxes with no extent on any axis; draws with paint -1 and full alpha.
    if (x1 <= x0 || y1 <= y0 || z1 <= z0) {
      return;
    }
    RenderGeometry.box(ps, vb, mat, x0, y0, z0, x1, y1, z1, -1, 255);
  }

  /** Full-width ramp. */
  private static void renderRamp(float height, float run, int rot, BlockState mat, int paint,
      PoseStack p, VertexConsumer vb) {
    // Full width means x 0 to 1.
    renderRamp(height, run, 0, 1, rot, mat, paint, p, vb);
  }

  private static void renderRamp(float height, float run, float x0, float x1, int rot,
      BlockState mat, int paint, PoseStack p, VertexConsumer vb) {
    // Draws at full alpha.
    renderRamp(height, run, x0, x1, rot, mat, paint, p, vb, 255);
  }

  private static void renderRamp(float height, float run, float x0, float x1, int rot,
      BlockState mat, int paint, PoseStack p, VertexConsumer vb, int alpha) {
    // Passes no per-face paint array.
    renderRamp(height, run, x0, x1, rot, mat, paint, null, p, vb, alpha);
  }

  /**
   * The polygons are given in local block space (z=0 — the low edge, y=0 — the
   * underside) and rotated by {@code rot} when drawn.
   */
  private static void renderRamp(float height, float run, float x0, float x1, int rot,
      BlockState mat, int paint, int[] faces, PoseStack p, VertexConsumer vb, int alpha) {
    // The underside, at y 0 over the whole footprint from the low edge to z = run.
    RenderGeometry.polygon(p, vb, mat, surfacePaint(faces, paint, Direction.DOWN, rot), Direction.DOWN, rot, new float[][] {
        { x0, 0, run }, { x0, 0, 0 }, { x1, 0, 0 }, { x1, 0, run }
    }, alpha);
    // The tall back face at z = run, height high.
    RenderGeometry.polygon(p, vb, mat, surfacePaint(faces, paint, Direction.SOUTH, rot), Direction.SOUTH, rot, new float[][] {
        { x0, 0, run }, { x1, 0, run }, { x1, height, run }, { x0, height, run }
    }, alpha);
    // Triangular sides from the low edge up to the high corner; the west and east vertex orders
    // mirror each other.
    RenderGeometry.polygon(p, vb, mat, surfacePaint(faces, paint, Direction.WEST, rot), Direction.WEST, rot, new float[][] {
        { x0, 0, 0 }, { x0, 0, run }, { x0, height, run }
    }, alpha);
    RenderGeometry.polygon(p, vb, mat, surfacePaint(faces, paint, Direction.EAST, rot), Direction.EAST, rot, new float[][] {
        { x1, 0, run }, { x1, 0, 0 }, { x1, height, run }
    }, alpha);
    // The sloped top, from the low edge at y 0 to the high edge at y = height, is given UP as its
    // face for the paint lookup.
    RenderGeometry.polygon(p, vb, mat, surfacePaint(faces, paint, Direction.UP, rot), Direction.UP, rot, new float[][] {
        { x0, 0, 0 }, { x0, height, run }, { x1, height, run }, { x1, 0, 0 }
    }, alpha);
  }

  private static int surfacePaint(int[] faces, int paint, Direction originalFace, int rot) {
    // Turns the local face by the same rotation before passing it to FrameFacePaint.effective, so
    // the faces lookup uses the direction the face has after rotation.
    return FrameFacePaint.effective(faces, paint, FrameFacePaint.rotatedFace(originalFace, rot));
  }
}
