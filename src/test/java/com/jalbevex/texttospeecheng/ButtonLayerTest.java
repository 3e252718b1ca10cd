/*
 * Tests the sprite type used for on-screen buttons: its hit test and its removal from the drawing
 * and touch lists. The first test fixes the hit rectangle from a position and a size. The second
 * builds a parent, child and grandchild that all share two bound lists, then checks that releasing
 * the middle sprite takes it and its child out of both lists and marks both as expired.
 */
package com.jalbevex.texttospeecheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonLayerTest
{
    @Test
    public void hitTestCoversTheSpriteRectangleOnly()
    {
        // The last two arguments act as width 30 and height 40: placed at (10,20), the hit area
        // runs over x 10..39 and y 20..59.
        ButtonLayer.IconButton button = new ButtonLayer.IconButton(0, 30, 40);
        button.setPosition(10, 20);

        assertTrue(button.contains(10, 20));
        assertTrue(button.contains(39, 59));
        // The right and bottom edges are outside
        assertFalse(button.contains(40, 30));
        assertFalse(button.contains(20, 60));
        // One pixel left of the area, and below it one pixel above, are both misses.
        assertFalse(button.contains(9, 30));
        assertFalse(button.contains(20, 19));
    }

    @Test
    public void releasedSpriteLeavesItsListsWithItsChildren()
    {
        FileUtils.ArgList<ButtonLayer.IconButton> drawables = new FileUtils.ArgList<>();
        FileUtils.ArgList<ButtonLayer.IconButton> buttonList = new FileUtils.ArgList<>();
        ButtonLayer.IconButton background = new ButtonLayer.IconButton(0, 100, 100);
        background.bindLists(drawables, buttonList);
        drawables.add(background);

        // Each addButton puts the child into both bound lists, so with the hand-added background
        // and the second key entry both lists hold 3.
        ButtonLayer.IconButton board = background.addButton(0, 100, 50);
        ButtonLayer.IconButton key = board.addButton(0, 10, 10);
        // A second touch entry, as a caller may append one by hand
        buttonList.add(key);
        assertEquals(3, drawables.size());
        assertEquals(3, buttonList.size());
        // A child is hit-tested before its parent once the touch list is ordered
        assertTrue(key.secondaryLayer < board.secondaryLayer);

        // Releasing board also removes key and both of key's touch entries, leaving only the
        // background in drawables.
        board.release();

        assertEquals(1, drawables.size());
        assertSame(background, drawables.get(0));
        assertEquals(0, buttonList.size());
        assertTrue(board.isExpired());
        assertTrue(key.isExpired());

        // A sprite put into a touch list by hand, bound to none, no longer takes touches either
        ButtonLayer.IconButton loose = new ButtonLayer.IconButton(0, 10, 10);
        buttonList.add(loose);
        // A sprite bound to no lists can still be released.
        loose.release();
        assertFalse(loose.contains(5, 5));
    }
}
