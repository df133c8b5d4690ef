/*
 * Copies search parameters between a text file and the public fields of the parameters object by
 * reflection. Loading reads name = value lines and sets the field of that name as a double, an int
 * or a boolean. Saving writes one name = value line for each public field.
 */
package com.pelrevik.optquest;

import java.lang.reflect.Field;

//Loads and saves parameters from file
public class ParameterSerializer
{
	void loadParameters(String filename, COptQuestSearchParameters parameters)
	{
		try (TextFile file = new TextFile(filename, 3)) {
			Class c = parameters.getClass();
			String line = null;
			line = file.readLine();
			while (line != null) {
				// Any error on a line, such as a missing '=', an unknown field name or an
				// unparsable number, is printed, and reading goes on with the next line.
				String[] arr = line.split("=");

				try {
					String parameterName = arr[0].trim();
					Field f = null;
					f = c.getField(parameterName);

					// Fields that are neither double nor int are treated as boolean; only the
					// trimmed text "true" sets true.
					if (f.getType().getName().equals("double")) {
						try {
							f.setDouble(parameters, Double.parseDouble(arr[1].trim()));
						} catch (IllegalAccessException e) {
						}
					} else if (f.getType().getName().equals("int")) {
						try {
							f.setInt(parameters, Integer.parseInt(arr[1].trim()));
						} catch (IllegalAccessException e) {
						}
					} else {
						try {
							if (arr[1].trim().equals ("true"))
								f.setBoolean(parameters, true);
							else
								f.setBoolean(parameters, false);
						} catch (IllegalAccessException e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				line = file.readLine();
			}
		}
	}
	

	void saveParameters (String filename, COptQuestSearchParameters parameters)
	{
		TextFile file = new TextFile (filename, 1);
		Class c = parameters.getClass();
		Field[] fields=null;
		try
		{
			fields = c.getFields();

			for (int i = 0; i < fields.length; i++)
			{
				try { 
					// getInt throws on a double or boolean field instead of converting it, so the
					// getters are tried in turn from int to double to boolean and last the plain
					// value.
					file.printTextLine(fields[i].getName() + " = " + (fields[i].getInt(parameters)));
				}
				catch (Exception e) {
					try {
						file.printTextLine(fields[i].getName() + " = " + (fields[i].getDouble(parameters)));						
					} catch (Exception e1)
					{
						try {
							file.printTextLine(fields[i].getName() + " = " + (fields[i].getBoolean(parameters)));
						} catch (Exception e3)
						{
							file.printTextLine(fields[i].getName() + " = " +  (String)fields[i].get(parameters));							
						}
					}				
				}
			}
		}
		catch (Exception e)
		{
			// An exception that escapes the per-field handling writes its message into the file in
			// place of the remaining fields.
			file.printTextLine (e.getMessage());
		}
		
		file.close();
	
	}
}
