package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: does Unity's part under Robolectric. Reads a file of calls (-Dcalls=FILE), one a
 * line, the method's name and its arguments separated by tabs, and calls each static method of
 * NtModule as AndroidJavaClass.CallStatic does. Run it with
 * mvn -B -q test -Dtest=UnityHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		// the game's UnityPlayerActivity
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty())
				continue;
			String[] words = line.split("\t");
			Method method = null;
			for (Method m : NtModule.class.getMethods())
				if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1)
					method = m;
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++)
				args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
			System.out.println("> " + words[0]);
			Object result = method.invoke(null, args);
			if (method.getReturnType() != void.class)
				System.out.println(words[0] + " returned " + result);
			settle();
		}
	}

	// Lets the work that a call left on the main looper or on a thread of its own finish, as a
	// game's frames would.
	static void settle() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-"))
				t.join();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
