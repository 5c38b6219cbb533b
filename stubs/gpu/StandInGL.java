/*
 * Stands in for the GPU's GL object, which the host (Robolectric) has none of: one proxy over GL10,
 * GL11 and GL11Ext that draws nothing, returns defaults and hands out texture ids from
 * glGenTextures.
 */
package gpu;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class StandInGL {
	public static GL10 create() {
		final int[] next = {1};
		return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
					if (method.getName().equals("glGenTextures"))
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = next[0]++;
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
				});
	}
}
