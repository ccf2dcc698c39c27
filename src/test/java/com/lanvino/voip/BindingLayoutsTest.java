package com.lanvino.voip;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Each view binding's layout inflates through the binding's own inflate (issue 4), in the program's
 * application (its views read colours and settings from the graph that BriaApplication sets up).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (String pkg : new String[] {"com.lanvino.voip.databinding", "com.lanvino.common.databinding"}) {
            URL dir = getClass().getClassLoader().getResource(pkg.replace('.', '/'));
            for (String file : new File(dir.toURI()).list()) {
                if (!file.endsWith("Binding.class")) continue;
                Class<?> binding = Class.forName(pkg + "." + file.replace(".class", ""));
                ViewGroup parent = new FrameLayout(inflater.getContext());
                count++;
                try {
                    try {
                        Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                        inflate.invoke(null, inflater, parent, false);
                    } catch (NoSuchMethodException mergeRoot) {
                        binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
                    }
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    while (cause.getCause() != null) cause = cause.getCause();
                    failed.add(binding.getSimpleName() + ": " + cause);
                }
            }
        }
        assertTrue("no bindings found", count > 0);
        assertTrue(failed.size() + " of " + count + " bindings do not inflate:\n" + String.join("\n", failed),
                failed.isEmpty());
    }
}
