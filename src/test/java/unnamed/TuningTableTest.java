/*
 * Checks that TuningTable's static tables hold the numbers from the resource mgtuning.txt. The
 * first test reads that file into integers and compares them field by field. Each index i from 0
 * to 3 keeps v[0] and v[2] unchanged, scales v[1] and v[3] by a shrinking factor, and takes five
 * step values. The second test defines a fresh copy of TuningTable through a class loader that
 * serves a five-number file, so its static initializer runs again on that input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class TuningTableTest {
   /**
    * Reads the resource one byte at a time as chars and splits on runs of non-digits, so "900
    * 800\n600" gives {900, 800, 600}; signs and decimal points are dropped.
    */
   static int[] numbers(String resource) throws Exception {
      InputStream in = TuningTableTest.class.getResourceAsStream(resource);
      StringBuffer text = new StringBuffer();
      for (int c = in.read(); c != -1; c = in.read()) text.append((char) c);
      in.close();
      String[] parts = text.toString().trim().split("[^0-9]+");
      int[] v = new int[parts.length];
      for (int i = 0; i < v.length; i++) v[i] = Integer.parseInt(parts[i]);
      return v;
   }

   // a file that ran short would leave the reader spinning at its end
   @Test(timeout = 5000)
   public void fileValuesLandInTheirTablesAndTheWindowsShrinkPerTitle() throws Exception {
      int[] v = numbers("/mgtuning.txt");
      // 30 is ten leading values plus five step values for each of the four indexes.
      assertEquals(30, v.length);
      assertEquals(v[4], TuningTable.targetSpeed);
      assertEquals(v[5], TuningTable.targetReturnSpeed);
      assertEquals(v[6], TuningTable.targetBounceSpeed);
      assertEquals(v[7], TuningTable.rangeXPercent);
      assertEquals(v[8], TuningTable.rangeYPercent);
      assertEquals(v[9], TuningTable.fillRate);
      float[] decay = {1.0f, 0.85f, 0.7f, 0.5625f};
      for (int i = 0; i < 4; i++) {
         assertEquals(v[0], TuningTable.rangeA[i]);
         // With v[1] = 1000 and i = 3, (int) (1000 * 0.5625) = 562, because the cast truncates.
         assertEquals((int) (v[1] * decay[i]), TuningTable.rangeB[i]);
         assertEquals(v[2], TuningTable.speedA[i]);
         assertEquals((int) (v[3] * decay[i]), TuningTable.speedB[i]);
         // Step values start at 10, five per index, so i = 3 reads v[25] to v[29].
         assertEquals(v[10 + i * 5], TuningTable.stepA[i]);
         assertEquals(v[11 + i * 5], TuningTable.stepB[i]);
         assertEquals(v[12 + i * 5], TuningTable.stepC[i]);
         assertEquals(v[13 + i * 5], TuningTable.stepD[i]);
         assertEquals(v[14 + i * 5], TuningTable.stepE[i]);
      }
   }

   // the table as a phone loads it, from its own jar: here a file that ends after five numbers
   @Test(timeout = 5000)
   public void aFileThatRunsShortIsReadToItsEnd() throws Exception {
      // Defines TuningTable and its nested classes from the parent's class bytes and passes every
      // other class to the parent, so the table gets a new static initialization.
      ClassLoader jar = new ClassLoader(TuningTableTest.class.getClassLoader()) {
         protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("unnamed.TuningTable$") && !name.equals("unnamed.TuningTable")) return super.loadClass(name, resolve);
            // Returns the copy already defined, since defining the same name twice in one loader
            // fails.
            Class c = findLoadedClass(name);
            if (c != null) return c;
            try {
               InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
               return defineClass(name, bytes.toByteArray(), 0, bytes.size());
            } catch (java.io.IOException e) {
               throw new ClassNotFoundException(name, e);
            }
         }

         // Answers only mgtuning.txt; any other name gives null.
         public InputStream getResourceAsStream(String name) {
            return name.equals("mgtuning.txt") ? new ByteArrayInputStream("900 800\n600 1000\n30".getBytes()) : null;
         }
      };
      // Passing true runs the copy's static initializer now.
      Class table = Class.forName("unnamed.TuningTable", true, jar);
      assertEquals(900, ((int[]) table.getField("rangeA").get(null))[3]);
      // speedB[3] is (int) (1000 * 0.5625) = 562, from the fourth number.
      assertEquals(562, ((int[]) table.getField("speedB").get(null))[3]);
      assertEquals(30, table.getField("targetSpeed").getInt(null));
   }
}
