/*
 * Records one frame's GL calls and checks their order and counts. It wraps the StandInGL object in
 * a proxy that notes each method name and its arguments before passing the call on. NATIVE
 * graphics mode gives Paint real font metrics, so the drawn text sizes can be compared with
 * getFontSpacing.
 */
package com.daldarix.chainreaction2;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import gpu.StandInGL;

/** One frame as the GL calls that it makes, with real text metrics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	@Test
	public void aFrameDrawsTheBackgroundTheHudTheTriggersByTypeAndTheCentredDialog() {
		GL10 standIn = StandInGL.create();
		List<String> calls = new ArrayList<>();
		List<Object[]> args = new ArrayList<>();
		Game game = new Game((GL10) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, a) -> {
					calls.add(method.getName());
					args.add(a);
					return method.invoke(standIn, a);
				}));
		// Drops the calls made while the surface was created and sized, so only the frame's own
		// remain.
		calls.clear();
		args.clear();
		game.frames(1);
		assertEquals(1, Collections.frequency(calls, "glDrawArrays"));
		int[] ids = game.renderer.mTextureIDS;
		List<Integer> triggerTextures = new ArrayList<>();
		List<Object[]> texDraws = new ArrayList<>();
		int bound = 0;
		// Argument 1 of glBindTexture is the id, so each glDrawElements is matched with the
		// texture bound last.
		for (int i = 0; i < calls.size(); i++) {
			if (calls.get(i).equals("glBindTexture"))
				bound = (Integer) args.get(i)[1];
			if (calls.get(i).equals("glDrawElements"))
				triggerTextures.add(bound);
			if (calls.get(i).equals("glDrawTexiOES"))
				texDraws.add(args.get(i));
		}
		assertEquals(List.of(ids[0], ids[1], ids[2], ids[3], ids[4]), triggerTextures);
		// The HUD band in three pieces and its text, then the dialog band in three tiles and its text
		assertEquals(8, texDraws.size());
		Object[] text = texDraws.get(7);
		// glDrawTexiOES takes x, y, z, width and height; text centred on the 320-pixel view has 2x
		// + width = 320, within 1 for the int cut of x.
		assertEquals(320, 2 * (Integer) text[0] + (Integer) text[3], 1);
		Paint paint = ReflectionHelpers.getField(game.renderer, "mDialogLabelPaint");
		assertEquals((int) Math.ceil(2 * paint.getFontSpacing()), text[4]);
	}
}
