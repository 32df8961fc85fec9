package app.task

interface ScheduleCallback
