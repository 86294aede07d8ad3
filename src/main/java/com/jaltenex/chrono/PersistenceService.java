package com.jaltenex.chrono;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.springframework.stereotype.Service;

/**
 * Stores tasks as a JSON array in the user Preferences node under "tasks" (split over "tasks.1",
 * "tasks.2"... when longer than one value); running state is not saved, so loaded tasks start
 * stopped.
 */
@Service
public class PersistenceService {
    private static final Logger log = Logger.getLogger(PersistenceService.class.getName());
    private static final String KEY = "tasks";
    private final ObjectMapper objectMapper = new ObjectMapper();

    public void save(List<Task> tasks) {
        try {
            // Durations are stored as whole milliseconds.
            List<TaskEntity> taskEntities = tasks.stream().map(task -> new TaskEntity(task.name(), task.duration().toMillis(), task.done())).toList();
            String value = objectMapper.writeValueAsString(taskEntities);

            // Preferences.put rejects values longer than Preferences.MAX_VALUE_LENGTH (8192
            // characters), so longer JSON is split, never inside a surrogate pair, over "tasks",
            // "tasks.1", "tasks.2"...; parts left over from a longer earlier save are removed.
            Preferences preferences = Preferences.userRoot();
            int part = 0;
            for (int start = 0, end; start < value.length(); start = end, part++) {
                end = Math.min(value.length(), start + Preferences.MAX_VALUE_LENGTH);
                if (end < value.length() && Character.isHighSurrogate(value.charAt(end - 1))) {
                    end--;
                }
                preferences.put(part == 0 ? KEY : KEY + "." + part, value.substring(start, end));
            }
            for (; preferences.get(KEY + "." + part, null) != null; part++) {
                preferences.remove(KEY + "." + part);
            }
        } catch (JsonProcessingException e) {
            log.log(Level.SEVERE, "Unable to save tasks", e);
        }
    }

    public List<Task> load() {
        try {
            // A missing key reads as "[]", giving an empty list on first run; unparsable text is
            // logged and also yields an empty list. The parts "tasks.1", "tasks.2"... of a long
            // list follow "tasks".
            Preferences preferences = Preferences.userRoot();
            StringBuilder value = new StringBuilder(preferences.get(KEY, "[]"));
            String next;
            for (int part = 1; (next = preferences.get(KEY + "." + part, null)) != null; part++) {
                value.append(next);
            }
            List<TaskEntity> taskEntities = objectMapper.readValue(value.toString(), new TypeReference<List<TaskEntity>>() {});
            List<Task> tasks = taskEntities.stream()
                    .map(taskEntity -> {
                        Task task = new Task(taskEntity.name());
                        task.duration(Duration.ofMillis(taskEntity.duration()));
                        task.done(taskEntity.done());
                        return task;
                    }).toList();
            return tasks;
        } catch (JsonProcessingException e) {
            log.log(Level.SEVERE, "Unable to load tasks", e);
        }
        return List.of();
    }
}
