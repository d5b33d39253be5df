package com.Renrivo.android.slitte.utils.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Die Basisklasse für Modell Objekte.
 *
 * Klasse die den Rahmen für serialisierbare Klassen zum Weiterreichen vorgibt.
 *
 */
public abstract class BaseJSONModel
{

	/**
	 * Konstruiert ein Objekt basierend auf den Daten eines JSONObjects.
	 *
	 * Alle Felder, die Teil des JSON Objects sind und als Feld in der Klasse existieren werden mit den übereinstimmenden Daten gefüllt.
	 *
	 * Der Name des Feldes stimmt mit dem Key im JSON Objekt ab, Groß- Kleinschreibung spielt dabei keine Rolle. Felder, welche nicht
	 * vorhanden sind werden ignoriert, Keys welche nicht vorhanden sind werden schlicht übergangen und es greift ein Standardwert für
	 * das Feld ein.
	 *
	 * Für verschachtelte Objekte welche der BaseJSONModel Klasse entstammen, wird entsprechend ein Objekt konstruiert (als JSON
	 * Objekt vorhanden). Es muss in diesem Fall für jedes Objekt ein entsprechender Konstruktor existieren.
	 *
	 * Der Ladevorgang geschieht über dynamische Methoden Aufrufe & Reflection.
	 *
	 *
	 * @param json Das JSONObject mit den Daten.
	 * @param baseClass Die zu Grunde liegende Klasse, default ist die Klasse in der konstruiert wird.
	 *
	 * @throws Exception
	 */
	protected BaseJSONModel(JSONObject json, Class<? extends BaseJSONModel> baseClass) throws Exception
	{
		if(baseClass == null)
		{
			baseClass = this.getClass();
		}
		// An empty JSON object makes names() return null, so the loop then does not run.
		JSONArray keys = json.names();
		for(int i = 0; keys != null && i < keys.length(); i++)
		{
			String key = keys.getString(i);
			// Matches without regard to case, ignores an "m_" prefix and searches superclasses up
			// to BaseJSONModel.
			Field field = getField(baseClass, key);

			if(field != null)
			{
				field.setAccessible(true);
				Object value = json.get(key);

				// JSON null clears the field. A primitive field keeps its value.
				if(value == JSONObject.NULL)
				{
					if(!field.getType().isPrimitive())
					{
						field.set(this, null);
					}
				}
				else
				{
					if(!field.getType().isAssignableFrom(value.getClass()))
					{
						if(JSONObject.class.isAssignableFrom(value.getClass()) && BaseJSONModel.class.isAssignableFrom(field.getType()))
						{
							// Needs a public constructor taking a JSONObject. getConstructor
							// throws NoSuchMethodException when there is none.
							Constructor constructor = field.getType().getConstructor(JSONObject.class);
							if(constructor != null)
							{
								value = constructor.newInstance((JSONObject) value);
							}
							else
							{
								throw new Exception("Feld '" + field.getName() + "': Klasse '" + field.getType().getName() + "' hat keinen Konstruktor, der ein JSONObject akzeptiert.");
							}
						}
						else if(JSONArray.class.isAssignableFrom(value.getClass()) && Collection.class.isAssignableFrom(field.getType()))
						{
							// fillCollection(String, JSONArray) must be declared on baseClass
							// itself, because getDeclaredMethod does not search superclasses. It
							// fills the field, so value becomes null and the set below is skipped.
							Method method = baseClass.getDeclaredMethod("fillCollection", String.class, JSONArray.class);
							method.setAccessible(true);
							method.invoke(this, field.getName(), (JSONArray) value);
							value = null;
						}
						else if(String.class.isAssignableFrom(value.getClass()) && Date.class.isAssignableFrom(field.getType()))
						{
							String s = (String) value;
							// Keeps the milliseconds between '(' and '+' and drops the offset. For
							// example, "/Date(1400000000000+0200)/" gives new Date(1400000000000).
							// A negative offset or a string without offset ends at '-' or ')'.
							s = s.substring(s.indexOf('(') + 1);
							int end = s.indexOf('+');
							if(end < 0)
							{
								end = s.indexOf('-', 1);
							}
							if(end < 0)
							{
								end = s.indexOf(')');
							}
							s = s.substring(0, end);
							value = new Date(Long.parseLong(s));
						}
						else if(value instanceof Number && Long.class.equals(field.getType()))
						{
							value = ((Number) value).longValue();
						}
						else if(value instanceof Number && Double.class.equals(field.getType()))
						{
							value = ((Number) value).doubleValue();
						}
					}

					// value is null here only after fillCollection, which has already filled the
					// field.
					if(value != null)
					{
						field.set(this, value);
					}
				}
			}
		}
	}


	protected BaseJSONModel(JSONObject json) throws Exception
	{
		this(json, null);
	}

	protected BaseJSONModel()
	{

	}

	/**
	 * Wandelt den Namen eines Feldes zu einem Namen um, der dem Namen des Keys im JSONObject entspricht bzw. der Namen des Feldes
	 * in einer über Json erzeugten Klasse entspricht.
	 *
	 * @param key Der Name des Feldes.
	 *
	 * @return Der neue Name.
	 */
	private String getProperFieldName(String key)
	{
		// For example, "m_name" becomes "Name". An empty name, or "m_" alone, throws at charAt(0).
		if(key.startsWith("m_"))
		{
			key = key.substring(2);
		}
		char[] c = {key.charAt(0)};
		return new String(c).toUpperCase() + key.substring(1);
	}

	/**
	 * Gibt das {@link Field} Objekt zurück, dessen Name mit dem übergebenen Namen übereinstimmt.
	 *
	 * Groß und kleinschreibung wird ignoriert. Sollte ein Feld nicht übereinstimmen, wird dessen Superklasse durchgegangen.
	 *
	 * @param clazz Die Klasse, welche die Felder besitzt.
	 * @param key Der Name des Feldes.
	 *
	 * @return Das gefundene Feld oder null.
	 */
	private Field getField(Class<? extends BaseJSONModel> clazz, String key)
	{
		Field[] fields = clazz.getDeclaredFields();
		for(int x = 0; x < fields.length; x++)
		{
			String name = fields[x].getName();
			if(name.startsWith("m_"))
			{
				name = name.substring(2);
			}
			if(name.toLowerCase().equals(key.toLowerCase()))
			{
				return fields[x];
			}
		}

		// The search stops below BaseJSONModel, so its own fields are never matched.
		if(!clazz.getSuperclass().equals(BaseJSONModel.class))
		{
			//noinspection unchecked
			return getField((Class<? extends BaseJSONModel>) clazz.getSuperclass(), key);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Fügt ein {@link Object} Objekt zu einem JSONArray hinzu.
	 *
	 * Falls das Objekt von {@link BaseJSONModel} abstammt, wird dessen {@link #toJson()} Methode benutzt um es in ein JSONObject
	 * umzuwandeln. Die gleiche Prozedur gilt für alle {@link Collection}.
	 *
	 * @param json Das JSONArray in welchem das Objekt gespeichert werden soll.
	 * @param val Das Objekt das gespeichert werden soll.
	 *
	 * @throws Exception
	 */
	private void putJsonValue(JSONArray json, Object val) throws Exception
	{
		if(val != null)
		{
			if(BaseJSONModel.class.isAssignableFrom(val.getClass()))
			{
				BaseJSONModel temp = (BaseJSONModel) val;
				json.put(temp.toJson());
			}
			else if(Collection.class.isAssignableFrom(val.getClass()))
			{
				Collection temp = (Collection) val;
				JSONArray jsonArr = new JSONArray();

				for(Object obj : temp)
				{
					putJsonValue(jsonArr, obj);
				}
				json.put(jsonArr);
			}
			else
			{
				json.put(val);
			}
		}
		else
		{
			// Appending null keeps element positions unchanged.
			json.put(null);
		}
	}


	/**
	 * Fügt ein {@link Object} Objekt zu einem JSONObject hinzu.
	 *
	 * Falls das Objekt von {@link BaseJSONModel} abstammt, wird dessen {@link #toJson()} Methode benutzt um es in ein JSONObject
	 * umzuwandeln. Die gleiche Prozedur gilt für alle {@link Collection}.
	 *
	 * @param json Das JSONObject in welchem das Objekt zugeordnet werden soll.
	 * @param key Der Name des Feldes.
	 * @param val Das Objekt das gespeichert werden soll.
	 *
	 * @throws Exception
	 */
	private void putJsonValue(JSONObject json, String key, Object val) throws Exception
	{
		if(val != null)
		{
			if(BaseJSONModel.class.isAssignableFrom(val.getClass()))
			{
				BaseJSONModel temp = (BaseJSONModel) val;
				json.put(key, temp.toJson());
			}
			else if(Collection.class.isAssignableFrom(val.getClass()))
			{
				Collection temp = (Collection) val;
				JSONArray jsonArr = new JSONArray();

				for(Object obj : temp)
				{
					putJsonValue(jsonArr, obj);
				}
				json.put(key, jsonArr);
			}
			else
			{
				json.put(key, val);
			}
		}
		else
		{
			// org.json removes the key on a null value, so null fields are left out of the output.
			json.put(key, null);
		}
	}

	/**
	 * Die {@link #toJson()} Methode wandelt das Objekt über Reflections um.
	 *
	 * Dabei können die Felder - insofern sie vollständig initialisiert wurden - auch als Objekt ({@link JSONObject}) oder Array
	 * ({@link JSONArray}) enthalten sein. Es wird für diese das gleiche
	 * Verfahren angewandt (insofern die Klasse entsprechend der BaseJSONModel Klasse implementiert wurde), d.h. es muss die toJson()
	 * Methode der BaseJSONModel Klasse
	 * benutzt werden.<br>
	 *
	 * @return Das JSONObject mit den Daten.
	 *
	 * @throws Exception
	 */
	public JSONObject toJson() throws Exception
	{
		JSONObject json = new JSONObject();
		Class<?> clazz = this.getClass();

		try
		{
			// Fields declared on the runtime class and its superclasses below BaseJSONModel are
			// written, including static ones. A field hides an inherited one of the same name.
			for(Class<?> c = clazz; c != null && c != BaseJSONModel.class; c = c.getSuperclass())
			{
				Field[] fields = c.getDeclaredFields();
				for(int i = 0; i < fields.length; i++)
				{
					String name = getProperFieldName(fields[i].getName());
					if(c != clazz && json.has(name))
					{
						continue;
					}
					fields[i].setAccessible(true);
					putJsonValue(json, name, fields[i].get(this));
				}
			}
		}
		catch(Exception ex)
		{
			// Wraps any reflection or nested toJson failure, keeping the cause.
			throw new Exception("Fehler beim Umwandeln des JSONModels in ein JSONObject, siehe inner exception.", ex);
		}

		return json;
	}
}
